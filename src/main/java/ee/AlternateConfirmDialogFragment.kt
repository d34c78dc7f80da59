/*
 * Shows a delete confirmation on the shared confirm layout, using the alternate title and message
 * strings. The result reaches the host through CallbackDialogFragment when the dialog is
 * dismissed.
 */
package ee

import app.databinding.DeleteConfirmBinding
import app.ui.fragments.ClickHandler
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import mobi.cylerix.photoweather.R

class AlternateConfirmDialogFragment : CallbackDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DeleteConfirmBinding.inflate(inflater)
        binding.title.setText(R.string.alt_delete_confirmation_title)
        binding.message.setText(R.string.alt_delete_confirmation_message)
        binding.cancelButton.setText(android.R.string.cancel)
        // Both buttons get listeners built from other classes. The numeric arguments here (25 and
        // 19) differ from those in ConfirmDialogFragment (24 and 18).
        binding.cancelButton.setOnClickListener(ClickHandler(this, 25))
        binding.okButton.setText(R.string.action_delete)
        binding.okButton.setOnClickListener(PhotoClickListener(19, this, binding))
        return binding.root
    }

    companion object
}
