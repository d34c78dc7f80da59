/*
 * Handles the completion of a Firebase task for SocialLoginFragment, branching on mode. In mode 0,
 * success calls onSignedIn; failure shows an alert with the error text and is always logged. In
 * any other mode, success with a user calls g with the stored credential and then onSignedIn. A
 * LoginCollisionException shows an alert, and other failures are only logged. Each alert's OK
 * button gets an AuthDialogClickListener built with 0 or 1 to match its branch.
 */
package app.ui

import app.auth.LoginCollisionException
import app.auth.LoginCredential
import app.auth.LoginResult
import app.authimpl.LoginResultImpl
import app.premium.AlertDialogBuilder
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

// Mode 0 handles the result of a connect attempt, any other mode the result of a login attempt.
class AuthTaskListener(
    val mode: Int,
    val credential: LoginCredential,
    val fragment: SocialLoginFragment,
) : OnCompleteListener<Any?> {

    override fun onComplete(task: Task<Any?>) {
        when (mode) {
            0 -> {
                if (task.isSuccessful) {
                    fragment.onSignedIn()
                } else {
                    // The context is null once the fragment is detached; then no dialog appears,
                    // but the error is still logged below.
                    fragment.context?.let { context ->
                        val messageBuilder = StringBuilder("Connect error")
                        val message = task.exception?.message
                        // A null or blank message leaves the bare prefix, so the text reads either
                        // "Connect error" or, for example, "Connect error - timeout".
                        if (!message.isNullOrBlank()) {
                            messageBuilder.append(" - ")
                            messageBuilder.append(message)
                        }
                        val dialogBuilder = AlertDialogBuilder(
                            context,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                        )
                        dialogBuilder.setTitle(android.R.string.dialog_alert_title)
                        dialogBuilder.params.message = messageBuilder
                        dialogBuilder.setPositiveButton(android.R.string.ok, AuthDialogClickListener(0, credential, fragment))
                            .show()
                    }
                    fragment.logError("Connect error", task.exception)
                }
            }
            else -> {
                if (task.isSuccessful) {
                    // A successful task with a null result, or with a result whose user is null,
                    // does nothing: no sign-in and no log entry.
                    val result = task.result as LoginResult?
                    if (result != null && (result as LoginResultImpl).user != null) {
                        FirebaseAuth.getInstance().g(credential)
                        fragment.onSignedIn()
                    }
                } else if (task.exception is LoginCollisionException) {
                    fragment.context?.let { context ->
                        val dialogBuilder = AlertDialogBuilder(
                            context,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                        )
                        dialogBuilder.setTitle(android.R.string.dialog_alert_title)
                        dialogBuilder.setMessage(2131952329)
                        dialogBuilder.setPositiveButton(android.R.string.ok, AuthDialogClickListener(1, credential, fragment))
                            .show()
                    }
                } else {
                    fragment.logError("Login error", task.exception)
                }
            }
        }
    }
}
