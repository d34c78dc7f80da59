/*
 * Shows a simple alert with a title, a message and an OK button, built in onCreateDialog from two
 * text fields that callers fill through setTitle and setMessage before the dialog is created. Both
 * texts are written to the saved state and read back on recreation, so they survive configuration
 * changes. Pressing OK reports RESULT_OK and hands the fragment's arguments, which hold the
 * request code from newInstance, back as the result data.
 */
package mobi.cylerix.photoweather.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

import mobi.cylerix.photoweather.presentation.ui.dialogs.AbstractDialogFragment
import mobi.cylerix.photoweather.presentation.ui.dialogs.DialogFragmentCallback

class AlertDialogFragment: AbstractDialogFragment() {

    var _title: CharSequence = ""
    var _message: CharSequence = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        savedInstanceState?.let {
            // A missing key keeps the current value instead of overwriting it with null.
            _title = it.getCharSequence(KEY_TITLE) ?: _title
            _message = it.getCharSequence(KEY_MESSAGE) ?: _message
        }
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(_title)
        builder.setMessage(_message)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            setResultCode(DialogFragmentCallback.RESULT_OK)
            // Requires arguments to be set, which newInstance always does.
            setData(arguments!!)
            dismiss()
        }
        return builder.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putCharSequence(KEY_TITLE, _title)
        outState.putCharSequence(KEY_MESSAGE, _message)
    }

    fun setMessage(text: CharSequence) {
        _message = text
    }

    fun setTitle(text: CharSequence) {
        _title = text
    }

    companion object {
        private const val KEY_TITLE = "alert_dialog_title"
        private const val KEY_MESSAGE = "alert_dialog_message"

        fun newInstance(requestCode: Int): AlertDialogFragment {
            val dialog = AlertDialogFragment()
            val args = Bundle()
            args.putInt(AbstractDialogFragment.KEY_REQUEST_CODE, requestCode)
            dialog.arguments = args
            return dialog
        }
    }
}
