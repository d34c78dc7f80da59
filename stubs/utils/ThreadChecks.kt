// Stand-in for CameraX's internal thread check (renamed in this code as utils.ThreadChecks): CameraX isn't served.
package utils

import android.os.Looper

object ThreadChecks {
    @JvmStatic
    fun checkMainThread() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
}
