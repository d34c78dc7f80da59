package app.ui

import android.app.AlertDialog
import com.google.android.gms.tasks.Task
import events.ProfileUpdatedEvent
import mobi.cylerix.photoweather.R

/**
 * Handles the result of a profile save: on success the saved values are copied onto
 * the dialog's user, the listener is told and the dialog closes; otherwise the error
 * is shown.
 */
class ProfileUpdateCallback(
    val host: EditProfileDialog,
    val displayName: String,
    val photoUrl: String?,
    val bio: String,
    val email: String,
    val isPrivate: Boolean,
) : Function1<Task<*>, kotlin.Unit> {

    override fun invoke(task: Task<*>): kotlin.Unit {
        // Inputs are enabled again on both outcomes, so a failed save can be retried.
        host.hideProgressAndEnableInputs()
        if (task.isSuccessful) {
            val user = host.user
            user.displayName = displayName
            // A null photo URL is kept on the local user as an empty string.
            user.photoUrl = photoUrl ?: ""
            user.bio = bio
            user.email = email
            user.`private` = isPrivate
            val listener = host.profileUpdateListener
            if (listener != null) {
                (listener.target as ActivityHost).onEvent(ProfileUpdatedEvent(user))
            }
            host.dismiss()
        } else {
            // If the fragment is no longer attached, context is null and the error is dropped
            // without any message.
            host.context?.let { ctx ->
                val err = task.exception
                val msg = err?.message ?: ctx.getString(R.string.social_post_failed)
                AlertDialog.Builder(ctx)
                    .setTitle(R.string.profile_save_error_title)
                    .setMessage(msg)
                    .setNegativeButton(android.R.string.ok, null)
                    .show()
            }
        }
        return kotlin.Unit
    }
}
