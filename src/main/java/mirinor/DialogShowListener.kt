package mirinor

import android.content.DialogInterface
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** Shown, the badge dialog's window takes the screen's width (its style has no frame of its own). */
class DialogShowListener(val fragment: DialogFragment) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        fragment.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
