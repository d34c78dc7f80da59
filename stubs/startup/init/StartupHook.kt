// Stand-in for an outside start-up hook that MainActivity.inject() calls (not served, not named by
// any served library): it does nothing.
package startup.init

import android.app.Activity

object StartupHook {
    @JvmStatic
    fun attach(activity: Activity) {}
}
