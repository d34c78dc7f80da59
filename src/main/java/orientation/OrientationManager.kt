package orientation

import android.app.Activity
import android.content.pm.ActivityInfo

/** Holds the activity's screen orientation fixed (lock) while work runs, and gives it back (unlock, release). */
class OrientationManager(private val activity: Activity) {
    private var saved: Int? = null

    fun lock() {
        if (saved == null) saved = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    fun unlock() {
        saved?.let { activity.requestedOrientation = it }
        saved = null
    }

    fun release() = unlock()
}
