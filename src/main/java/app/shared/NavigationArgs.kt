package app.shared

import android.content.Context
import app.data.Analytics
import events.ProfileUpdatedEvent
import listeners.UserListenerHandle
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.greenrobot.eventbus.EventBus

/**
 * Holds the signed-in social user. While listening, each change of the user's document replaces the user and is
 * posted as a ProfileUpdatedEvent.
 */
class NavigationArgs(val context: Context, var user: SocialUser) {
    var listenerRegistration: UserListenerHandle? = null

    fun startListening() {
        if (listenerRegistration != null) return
        val registration = Analytics.users().document(user.id).addSnapshotListener { snapshot, _ ->
            val changed = snapshot?.toObject(SocialUser::class.java) ?: return@addSnapshotListener
            changed.postsOriginalFiles = user.postsOriginalFiles
            changed.lastBadgeRefresh = user.lastBadgeRefresh
            user = changed
            EventBus.getDefault().post(ProfileUpdatedEvent(changed))
        }
        listenerRegistration = UserListenerHandle { registration.remove(); listenerRegistration = null }
    }
}
