/*
 * Updates the login dialog's form after account tasks finish, with mode choosing the handler.
 * After account creation succeeds, a verification e-mail is sent and a new handler with mode 1 is
 * attached to it, so the two steps run in that order. Failures show the task's message in the
 * error text.
 */
package app.ui

import accountimpl.SignInResultImpl
import android.view.View
import android.widget.Toast
import bindings.LoginFormBinding
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import dialogs.AlertDialogBuilder
import mobi.cylerix.photoweather.R
import android.R as AndroidR

/**
 * Listener that handles the results of asynchronous tasks in the [SocialLoginDialog].
 *
 * @param binding The binding for the login dialog's UI.
 * @param viewModel The calling dialog, used to update the UI loading state.
 * @param mode 0 handles the account creation, 1 the verification e-mail, any other value the save result.
 */
class TaskResultHandler(val binding: LoginFormBinding, val viewModel: SocialLoginDialog, val mode: Int) : OnCompleteListener<Any> {

    /**
     * Shortcut for the save result: the dialog and binding are taken in swapped order, and mode is
     * fixed at 2.
     */
    constructor(viewModel: SocialLoginDialog, binding: LoginFormBinding) : this(binding, viewModel, 2)

    override fun onComplete(task: Task<Any>) {
        when (mode) {
            0 -> handleAccountCreation(task)
            1 -> handleVerificationEmailSend(task)
            else -> handleUploadAndUpdate(task)
        }
    }

    private fun handleAccountCreation(task: Task<Any>) {
        if (task.isSuccessful) {
            val result = task.result as SignInResultImpl?
            if (result != null) {
                // If the result or its user is null, no mail is sent and the form is left as it
                // is.
                result.user?.sendVerificationEmail()?.addOnCompleteListener(TaskResultHandler(binding, viewModel, 1))
            }
        } else {
            // On failure the message is shown and the form state is reset through the dialog.
            binding.errorText.text = task.exception?.localizedMessage
            binding.errorText.visibility = View.VISIBLE
            viewModel.updateFormState(binding, false)
        }
    }

    private fun handleVerificationEmailSend(task: Task<Any>) {
        if (task.isSuccessful) {
            // The confirmation dialog is shown only on success; its OK button has no listener and
            // just closes it.
            val builder = AlertDialogBuilder(binding.rootLayout.context, AndroidR.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
            builder.setTitle(R.string.account_info)
            builder.setMessage(R.string.social_account_created)
            builder.setPositiveButton(AndroidR.string.ok, null).show()
            binding.errorText.visibility = View.GONE
        } else {
            binding.errorText.text = task.exception?.localizedMessage
            binding.errorText.visibility = View.VISIBLE
        }
        // Always reset the form to its initial state
        binding.primaryInput.setText(null)
        binding.secondaryInput.setText(null)
        binding.tertiaryInput.setText(null)
        binding.tertiaryInputLayout.visibility = View.GONE
        binding.alternateActionView.visibility = View.VISIBLE
        binding.alternateActionLabel.visibility = View.VISIBLE
        binding.actionButton.setText(R.string.social_create_acc)
        viewModel.updateFormState(binding, false)
    }

    private fun handleUploadAndUpdate(task: Task<Any>) {
        // Progress is hidden first, whatever the outcome.
        viewModel.setProgressVisible(false)
        if (task.isSuccessful) {
            Toast.makeText(binding.rootLayout.context, R.string.save_changes_dlg_saved_title, Toast.LENGTH_LONG).show()
        } else {
            binding.errorText.text = task.exception?.localizedMessage
            binding.errorText.visibility = View.VISIBLE
        }
    }
}
