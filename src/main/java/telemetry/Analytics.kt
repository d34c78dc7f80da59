package telemetry

import analytics.api.AnalyticsRegistry
import android.os.Bundle

/** The app's analytics registry (DependencyFactory sets it) and the events logged to all its trackers. */
object Analytics {
    @JvmStatic
    var analyticsCenter: AnalyticsRegistry? = null

    @JvmStatic
    fun logEvent(name: String) {
        for (tracker in listOf("firebase", "appsflyer", "singular")) analyticsCenter?.get(tracker)?.accept(Bundle(), name)
    }
}
