// Stand-in for the Singular SDK's ad revenue data (reached as tracking.EventParams); Singular is
// not served. A JSON object of the ad platform, currency and revenue, with the keys a revenue
// event needs.
package tracking

import org.json.JSONObject

class EventParams(adPlatform: String?, currency: String?, revenue: Double) : JSONObject() {
    val requiredKeys = listOf("ad_platform", "ad_currency", "ad_revenue")

    init {
        put("ad_platform", adPlatform)
        put("ad_currency", currency)
        put("ad_revenue", revenue)
    }
}
