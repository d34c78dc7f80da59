package analytics.api

/**
 * Looks up an analytics adapter ("firebase", "appsflyer", "singular") by name.
 */
interface AnalyticsCenter {
    fun getAnalytics(name: String): BundleListener?

    fun tracker(name: String): BundleListener? = getAnalytics(name)
}
