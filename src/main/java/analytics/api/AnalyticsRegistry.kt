package analytics.api

import java.util.LinkedHashMap

class AnalyticsRegistry : Marker {

    val providers = LinkedHashMap<String, JsonUtil>()

    /**
     * Only firebase, appsflyer and singular are accepted; a known name that was never registered
     * yields null, any other name throws.
     */
    operator fun get(name: String): JsonUtil? {
        return when (name) {
            "firebase" -> providers[name]
            "appsflyer" -> providers[name]
            "singular" -> providers[name]
            else -> {
                throw IllegalAccessException("unknown analytics name $name")
            }
        }
    }


}
