package dialoglisteners

import android.app.Activity
import android.content.DialogInterface

/** The confirm button of the exit dialog: ends the activity. */
class ExitConfirmListener(val activity: Activity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.finish()
    }
}
