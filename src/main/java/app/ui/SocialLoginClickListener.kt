/*
 * Handles clicks on the three provider rows of the sign-in screen, chosen by mode: 0 for Google, 1
 * for Facebook, anything else for Apple. For Google and Facebook it checks whether the current
 * user of the "social" Firebase app already has that provider linked. If so it asks
 * SocialLoginFragment for its confirm dialog; otherwise it starts sign-in through the launcher,
 * client or callback manager that the fragment owns. The Apple path builds an OAuth provider
 * request and sends its result to a TaskCompleteListener bound to the fragment.
 */
package app.ui

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager
import app.databinding.ProviderSignInBinding
import app.di.TaskCompleteListener
import com.facebook.login.LoginManager
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.OAuthProvider
import java.util.Locale

class SocialLoginClickListener : (View) -> Unit {
    val mode:     Int
    val fragment: SocialLoginFragment
    val binding:  ProviderSignInBinding

    // Google (0) or Facebook (1) button
    constructor(mode: Int, binding: ProviderSignInBinding, fragment: SocialLoginFragment) {
        this.mode = mode
        this.fragment = fragment
        this.binding = binding
    }

    // Apple button
    constructor(binding: ProviderSignInBinding, fragment: SocialLoginFragment) {
        // Any mode other than 0 or 1 takes the Apple branch in invoke.
        this.mode = 2
        this.binding = binding
        this.fragment = fragment
    }

    override fun invoke(view: View) {
        when (mode) {
            0 -> {
                // With no current user, flag is false and a new Google sign-in starts.
                val currentUser: FirebaseUser? = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser
                // An already linked account asks for sign-out instead of a new sign-in
                val flag: Boolean = currentUser?.providerData?.any { it.providerId == GoogleAuthProvider.PROVIDER_ID } == true
                if (flag) {
                    val activity: Context = (binding.root as ConstraintLayout).context
                    fragment.showConfirmDialog(activity)
                } else {
                    // googleActivityContract and googleClient are lateinit fields that
                    // SocialLoginFragment.onCreateView sets before it attaches this listener.
                    fragment.googleActivityContract.launch(fragment.googleClient.signInIntent)
                }
            }
            1 -> {
                val currentUser: FirebaseUser? = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser
                val flag: Boolean = currentUser?.providerData?.any { it.providerId == FacebookAuthProvider.PROVIDER_ID } == true
                if (flag) {
                    val activity: Context = (binding.root as ConstraintLayout).context
                    fragment.showConfirmDialog(activity)
                } else {
                    // Email and public_profile are requested, and the result reaches the callback
                    // the fragment registered on its callbackManager.
                    LoginManager.getInstance()
                        .c(
                            fragment,
                            fragment.callbackManager,
                            listOf("email", "public_profile")
                        )
                }
            }
            else -> {
                // The provider builder takes the default FirebaseAuth instance, while the sign-in
                // below runs on the "social" one.
                val providerData: OAuthProvider.Builder = OAuthProvider.newBuilder("apple.com", FirebaseAuth.getInstance())
                val scopes: List<String> = listOf("email", "name")
                providerData.setScopes(scopes)

                // A missing or blank key_app_language falls back to the device language, e.g. an
                // empty value on an English device sends "en".
                val language: String = PreferenceManager.getDefaultSharedPreferences((binding.root as ConstraintLayout).context)
                    .getString("key_app_language", "")
                    ?.takeUnless { it.isBlank() }
                    ?: Locale.getDefault().language

                providerData.addCustomParameter("locale", language)

                val listener = TaskCompleteListener(fragment, 6)
                val auth: FirebaseAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("social"))
                // Continues a sign-in that is still pending, otherwise starts a new one
                val pending = auth.d()
                // Both paths hand their task to the same TaskCompleteListener bound to the
                // fragment.
                if (pending != null) {
                    pending.addOnCompleteListener(listener)
                } else {
                    auth.startActivityForSignInWithProvider(fragment.requireActivity(), providerData.build())
                        .addOnCompleteListener(listener)
                }
            }
        }
    }
}
