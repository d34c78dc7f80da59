/*
 * Holds analytics listeners by name, with one name check in get that both getAnalytics and
 * getTracker go through.
 */
package analytics.api

import java.util.LinkedHashMap

class AnalyticsRegistry : Marker, AnalyticsCenter {

    val providers = LinkedHashMap<String, BundleListener>()

    operator fun get(name: String): BundleListener? {
        // Only these three names reach the map, and a listed name with no entry returns null.
        return when (name) {
            "firebase" -> providers[name]
            "appsflyer" -> providers[name]
            "singular" -> providers[name]
            else -> {
                // Any other name throws instead of returning null.
                throw IllegalAccessException("unknown analytics name $name")
            }
        }
    }

    override fun getAnalytics(name: String): BundleListener? = get(name)

    fun getTracker(name: String): BundleListener? = get(name)
}
