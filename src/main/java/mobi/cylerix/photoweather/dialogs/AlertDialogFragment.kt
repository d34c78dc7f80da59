package mobi.cylerix.photoweather.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

import mobi.cylerix.photoweather.presentation.ui.dialogs.AbstractDialogFragment
import mobi.cylerix.photoweather.presentation.ui.dialogs.DialogFragmentCallback

class AlertDialogFragment: AbstractDialogFragment() {

    var _title: CharSequence = ""
    var _message: CharSequence = ""

    /**
     * Title and message are read only here, so setTitle and setMessage must be called before the
     * dialog is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(_title)
        builder.setMessage(_message)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            setResultCode(DialogFragmentCallback.RESULT_OK)
            // Arguments always hold the request code from newInstance; they are handed back as the
            // result data.
            setData(arguments!!)
            dismiss()
        }
        return builder.create()
    }

    fun setMessage(text: CharSequence) {
        _message = text
    }

    fun setTitle(text: CharSequence) {
        _title = text
    }

    companion object {
        fun newInstance(requestCode: Int): AlertDialogFragment {
            val dialog = AlertDialogFragment()
            val args = Bundle()
            args.putInt(AbstractDialogFragment.KEY_REQUEST_CODE, requestCode)
            dialog.arguments = args
            return dialog
        }
    }
}
