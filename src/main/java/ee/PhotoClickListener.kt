package ee

import android.app.Activity
import android.view.View
import app.databinding.DeleteConfirmBinding

/** The confirm button of a delete confirmation: answers OK and closes the dialog. */
class PhotoClickListener(val kind: Int, val dialog: CallbackDialogFragment, val binding: DeleteConfirmBinding) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.resultCode = Activity.RESULT_OK
        dialog.dismiss()
    }
}
