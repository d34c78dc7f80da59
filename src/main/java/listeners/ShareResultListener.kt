package listeners

import android.widget.Toast
import app.ui.ImageInfoDialogFragment
import mobi.cylerix.photoweather.R

/**
 * Goes along with a post being published (TaskCompletionHandler kind 5 -> PostUploadCallback -> PostTaskCompleteListener):
 * the screen that posts ([fragment], photo details), the media entity posted ([entity]), and the failure path.
 */
class ShareResultListener(val fragment: Any, val isVideo: Boolean, val entity: Any?, val kind: Int) {
    /** Posting failed: photo details leave their publishing state and show the error. */
    fun onFailure(e: Throwable?) {
        val details = fragment as ImageInfoDialogFragment
        details.hideProgress()
        val context = details.context ?: return
        Toast.makeText(context.applicationContext, e?.message ?: context.getString(R.string.error_unknown), Toast.LENGTH_LONG).show()
    }
}
