/*
 * Shows the regular delete confirmation on the shared confirm layout. It uses the standard title
 * and message strings, and the result is delivered by CallbackDialogFragment on dismiss.
 */
package ee

import app.databinding.DeleteConfirmBinding
import app.ui.fragments.ClickHandler
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import mobi.cylerix.photoweather.R

class ConfirmDialogFragment : CallbackDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DeleteConfirmBinding.inflate(inflater)
        binding.title.setText(R.string.delete_confirmation_title)
        binding.message.setText(R.string.delete_confirmation_message)
        binding.cancelButton.setText(android.R.string.cancel)
        // The numeric arguments here (24 and 18) differ from those in
        // AlternateConfirmDialogFragment (25 and 19).
        binding.cancelButton.setOnClickListener(ClickHandler(this, 24))
        binding.okButton.setText(R.string.action_delete)
        binding.okButton.setOnClickListener(PhotoClickListener(18, this, binding))
        return binding.root
    }

    companion object
}
