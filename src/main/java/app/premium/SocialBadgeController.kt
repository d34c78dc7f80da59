/*
 * Keeps the signed-in social user in currentUser and prepares that user's data whenever it is set.
 * The constructor looks up the user of the "social" Firebase app and passes the Firestore profile
 * to updateUser once it arrives. updateUser loads cached and remote posts, refreshes badges if
 * they were never loaded, then posts a ProfileUpdatedEvent and registers the messaging token.
 */
package app.premium

import app.shared.NavigationArgs
import app.data.Analytics
import org.greenrobot.eventbus.EventBus
import events.ProfileUpdatedEvent
import mobi.cylerix.photoweather.features.social.model.SocialUser
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.Source
import com.google.firebase.messaging.FirebaseMessaging

class SocialBadgeController(context: Context, badgesRepository: BadgesManager) {
    val badgesRepository: BadgesManager = badgesRepository
    val context: Context = context
    var currentUser: NavigationArgs? = null
    /**
     * Passing null while a user is set saves that user's posts to local history before the
     * reference is dropped.
     */
    fun updateUser(newUser: NavigationArgs?) {
        if (newUser == null && currentUser != null) {
            currentUser!!.user.savePostsToLocalHistory(context)
        }
        currentUser = newUser
        if (currentUser != null) {
            val user = currentUser!!.user
            user.loadPostsToLocalHistory(context)
            if (user.postsOriginalFiles == null) {
                val userId = user.id
                val source = Analytics.getSource(context, "posts_user_$userId")
                // The completion listener runs on success and failure alike and ignores the task.
                Analytics.posts().whereEqualTo("userId", userId)
                    .get(source)
                    .addOnCompleteListener { task -> user.loadPostsFromAnalytics() }
            }
            // A lastBadgeRefresh of 0 or less triggers one badge refresh. Either branch posts one
            // ProfileUpdatedEvent and registers the token; the first branch does so only after the
            // refresh completes, whether or not it succeeded.
            if (user.lastBadgeRefresh <= 0) {
                val userId = user.id
                badgesRepository.refreshBadges(userId)
                    .addOnCompleteListener {
                        user.lastBadgeRefresh = System.currentTimeMillis()
                        EventBus.getDefault().post(ProfileUpdatedEvent(user))
                        registerMessagingToken(user)
                    }
            } else {
                EventBus.getDefault().post(ProfileUpdatedEvent(user))
                registerMessagingToken(user)
            }
        }
    }

    /** Hides the posts of another user from this user's lists (users/{id}.hiddenUsersIds). */
    fun hideUser(user: SocialUser, hiddenUserId: String) {
        // The local check keeps memory free of duplicates, and arrayUnion adds the id to the
        // stored array only when it is absent, so repeated calls leave the data unchanged.
        if (!user.hiddenUsersIds.contains(hiddenUserId)) user.hiddenUsersIds.add(hiddenUserId)
        Analytics.users().document(user.id).update("hiddenUsersIds", com.google.firebase.firestore.FieldValue.arrayUnion(hiddenUserId))
    }

    companion object {
        fun registerMessagingToken(user: SocialUser) {
            val token = FirebaseMessaging.getInstance().token
            // Only a successful token fetch reaches putToken; failures are dropped.
            token.addOnSuccessListener { token ->
                user.putToken(token)
            }
        }
    }

    /**
     * updateUser runs later, from the profile listener, not during construction. A failed read or
     * a missing document passes null.
     */
    init {
        // request current user from Firebase Auth
        var firebaseUser = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser

        if (firebaseUser != null) {
            // load the user's profile document
            Analytics.users().document(firebaseUser.uid).get(Source.DEFAULT)
                .addOnCompleteListener { task ->
                    val socialUser = if (task.isSuccessful) task.result?.toObject(SocialUser::class.java) else null
                    updateUser(socialUser?.let { NavigationArgs(context, it) })
                }
        } else {
            // no social user: check the default app's user
            firebaseUser = FirebaseAuth.getInstance().currentUser
            // With no social user, any user signed into the default Firebase app is signed out.
            if (firebaseUser != null) {
                FirebaseAuth.getInstance().signOut()
            }
        }
    }
}
