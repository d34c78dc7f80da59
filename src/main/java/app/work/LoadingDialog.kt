package app.work

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.widget.ProgressBar

/**
 * Holds an activity still while work runs: [show] puts up a modal progress dialog until [finish];
 * [lock] keeps the screen in its current orientation (a video being recorded) until [unlock].
 */
class LoadingDialog(private val activity: Activity) {

    private var dialog: AlertDialog? = null
    private var savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    fun show() {
        dialog = AlertDialog.Builder(activity).setView(ProgressBar(activity)).setCancelable(false).show()
    }

    fun finish() {
        dialog?.dismiss()
        dialog = null
    }

    fun lock() {
        savedOrientation = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    fun unlock() {
        activity.requestedOrientation = savedOrientation
    }
}
