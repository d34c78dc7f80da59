package main

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import app.media.store.ContextUtils
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity

/** Follows the app's activities: whether the app is in the foreground and MainActivity runs. */
class MainActivityHelper : Application.ActivityLifecycleCallbacks {
    private var started = 0
    private var mainActivities = 0
    private var mainResumed = false

    /** Some activity of the app is started. */
    val isInForeground: Boolean get() = started > 0

    /**
     * The system holds the app suspended (paused by the user or a device admin): it hides the app's
     * notifications, so scheduled work waits. A closed app is not killed: its work runs with no activity.
     */
    val isKilled: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextUtils.appContext?.packageManager?.isPackageSuspended == true

    val isMainActivityRunning: Boolean get() = mainActivities > 0

    /** Badges are shown in the app while MainActivity is in front. */
    val isBadgeEventsEnabled: Boolean get() = mainResumed

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is MainActivity) mainActivities++
    }

    override fun onActivityStarted(activity: Activity) { started++ }

    override fun onActivityResumed(activity: Activity) {
        if (activity is MainActivity) mainResumed = true
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity is MainActivity) mainResumed = false
    }

    override fun onActivityStopped(activity: Activity) { started-- }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is MainActivity) mainActivities--
    }
}
