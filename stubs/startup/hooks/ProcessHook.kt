// Stand-in for an outside start-up hook that MainActivity.inject() calls (not served, not named by
// any served library): it does nothing.
package startup.hooks

import android.app.Activity

object ProcessHook {
    @JvmStatic
    fun process(activity: Activity) {}
}
