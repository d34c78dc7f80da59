/*
 * Keeps a registry of analytics handlers keyed by name, where add stores or replaces one and
 * getAnalytics hands it back. Lookup only accepts the three names in AnalyticsConstants, so a
 * handler added under any other name is stored but never retrievable.
 */
package mobi.cylerix.photoweather.analytics

class AnalyticsCenterImpl: AnalyticsCenter {

    private val map: MutableMap<String, AnalyticsCenter.Analytics> = mutableMapOf()

    override fun add(name: String, analytics: AnalyticsCenter.Analytics) {
        map[name] = analytics
    }

    override fun getAnalytics(name: String): AnalyticsCenter.Analytics {
        return when(name) {
            // Even a known name throws if add was never called for it.
            AnalyticsConstants.APPSFLYER -> map[AnalyticsConstants.APPSFLYER] ?: throw IllegalAccessException("unknown analytics name $name")
            AnalyticsConstants.FIREBASE -> map[AnalyticsConstants.FIREBASE] ?: throw IllegalAccessException("unknown analytics name $name")
            AnalyticsConstants.FABRIC -> map[AnalyticsConstants.FABRIC] ?: throw IllegalAccessException("unknown analytics name $name")
            else -> {
                throw IllegalAccessException("unknown analytics name $name")
            }
        }
    }

}
