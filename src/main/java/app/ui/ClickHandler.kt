package app.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import app.callbacks2.ActionDialogClickListener
import mobi.cylerix.photoweather.R

/**
 * Dialog button listener whose action is selected by [kind]; the meaning of [host]
 * and [arg1] depends on that kind.
 */
class ClickHandler(
    val kind: Int,
    val host: Any,
    val arg1: Any,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            // Kind 0: host must be a Context and arg1 an EditProfileDialog; a wrong type throws
            // ClassCastException when the button is clicked.
            0 -> {
                // The negative button shows a countdown; the positive one unlocks when it ends
                val ref = kotlin.jvm.internal.Ref.IntRef()
                // This starts one above the first value shown, because each tick decrements before
                // drawing. For example, 11 becomes 10 on the first tick.
                ref.element = 11
                val dlg = AlertDialog.Builder(host as Context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.delete_account_message)
                    .setNegativeButton(ref.element.toString(), null)
                    .setNeutralButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.delete_account_confirm, ActionDialogClickListener(arg1 as EditProfileDialog, 6))
                    .show()
                // getButton returns the buttons only after show() has built the dialog, so these
                // lookups must come after it.
                val btn = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
                btn.isEnabled = false
                val neg = dlg.getButton(AlertDialog.BUTTON_NEGATIVE)
                neg.isEnabled = false
                val timer = ResendCountdownTimer(ref, neg, btn)
                timer.start()
            }
            // Kinds 1, 2 and the post delete are in ClickHandlerParts.kt until their screens build.
        }
    }
}
