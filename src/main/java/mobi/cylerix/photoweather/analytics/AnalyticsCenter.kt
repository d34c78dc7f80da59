package mobi.cylerix.photoweather.analytics

import android.os.Bundle

/**
 * Analytics adapters registered by name (AnalyticsConstants) and looked up by it.
 */
interface AnalyticsCenter {

    fun add(name: String, analytics: Analytics)

    fun getAnalytics(name: String): Analytics

    interface Analytics {
        fun logEvent(event: String, params: Bundle?)

        fun logException(throwable: Throwable)
    }
}
