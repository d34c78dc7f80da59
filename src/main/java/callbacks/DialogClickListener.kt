package callbacks

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/** The confirm button of the update dialog: opens the app's store page. */
class DialogClickListener(val activity: Activity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    }
}
