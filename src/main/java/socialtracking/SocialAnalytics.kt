package socialtracking

import android.content.Context
import telemetry.Analytics

/** Logs the social network's actions to the app's analytics. */
object SocialAnalytics {
    @JvmStatic
    fun logEvent(context: Context, category: String, action: String, label: String?) {
        Analytics.logEvent("${category}_$action")
    }
}
