// Stand-in for the Singular attribution SDK's configuration (not served): holds what the app sets.
package stats

class AnalyticsConfig(val appId: String, val secret: String) {
    var userId: String? = null

    companion object {
        @JvmStatic
        fun toOptions(config: AnalyticsConfig): AnalyticsConfig = config
    }
}
