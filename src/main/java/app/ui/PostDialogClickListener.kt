/*
 * Handles a dialog button for SocialLoginFragment. Click type 0 updates the current user's
 * document from Analytics.users() with an app version string, a messaging token value and the
 * current time, then passes completion to TaskCallback. Any other type signs out of the Google
 * client.
 */
package app.ui

import android.content.DialogInterface
import app.analytics.Analytics
import app.tasks2.TaskCallback

class PostDialogClickListener(
    val fragment: SocialLoginFragment,
    val clickType: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val fragment = fragment
        when (clickType) {
            0 -> {
                // With no current user or no inner user, no update is made and signOut(null) is
                // called directly.
                fragment.userManagerRepository.currentUser?.user?.let {
                    Analytics.users().document(it.getId())
                        .update(
                            mapOf(
                                Pair("lastUsedAppVersion", "com.example.photoapp 6.4.41"),
                                Pair("messagingToken", ""),
                                Pair("lastEditTimestamp", System.currentTimeMillis())
                            )
                        )
                        .addOnCompleteListener(TaskCallback(6, fragment, it))
                } ?: fragment.signOut(null)
            }
            else -> {
                fragment.googleClient.signOut()
            }
        }
    }
}
