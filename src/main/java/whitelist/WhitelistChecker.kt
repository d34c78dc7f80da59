/*
 * Chooses which whitelist queries to run from who is signed in to the default Firebase app and to
 * the app named "social", then leaves result handling to WhitelistCheckListener. checkWhitelist
 * returns once the queries are started, and the answer arrives later through the callback. The one
 * exception is when nobody is signed in: false is stored and the callback runs before return.
 */
package whitelist

import android.content.ContextWrapper
import android.content.SharedPreferences
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import preferences.DefaultPreferences

internal class WhitelistChecker(
    private val context: ContextWrapper,
    private val callback: ((Boolean) -> Unit)?,
) {

    suspend fun checkWhitelist() {
        val whitelistState = Ref.BooleanRef()
        val preferences: SharedPreferences = DefaultPreferences.get(context.applicationContext)
        val landedUser = FirebaseAuth.getInstance().currentUser
        val landedUserDocument = if (landedUser != null) {
            // The default app matches the signed-in uid against a uid field inside whitelist
            // documents, and limit(1) means the expiry test sees at most one document.
            FirebaseFirestore.getInstance(FirebaseApp.getInstance())
                .collection("whitelist")
                .whereEqualTo("uid", landedUser.uid)
                .limit(1L)
        } else {
            null
        }
        val socialUser = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser
        val socialUserDocument = if (socialUser != null) {
            // The social app instead matches the uid against the document id itself.
            FirebaseFirestore.getInstance(FirebaseApp.getInstance("social"))
                .collection("whitelist")
                .whereEqualTo(FieldPath.documentId(), socialUser.uid)
                .limit(1L)
        } else {
            null
        }
        if (landedUserDocument != null) {
            if (socialUserDocument != null) {
                // Both queries run together, and mode 0 makes the listener unpack the
                // whenAllComplete list.
                Tasks.whenAllComplete(landedUserDocument.get(Source.DEFAULT), socialUserDocument.get(Source.DEFAULT))
                    .addOnCompleteListener(WhitelistCheckListener(context, preferences, whitelistState, callback))
            } else {
                // Modes 1 and 2 both take the listener's single-query path and are handled the
                // same way.
                landedUserDocument.get(Source.DEFAULT).addOnCompleteListener(
                    WhitelistCheckListener(context, preferences, whitelistState, callback, 1)
                )
            }
        } else if (socialUserDocument != null) {
            socialUserDocument.get(Source.DEFAULT).addOnCompleteListener(
                WhitelistCheckListener(context, preferences, whitelistState, callback, 2)
            )
        } else {
            // With no signed-in user on either app, false is stored without running any query.
            preferences.edit().putBoolean(IS_ON_WHITELIST_KEY, false).apply()
            withContext(Dispatchers.Main) { callback?.invoke(false) }
        }
    }
}
