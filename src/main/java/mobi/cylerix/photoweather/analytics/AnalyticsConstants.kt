/*
 * Shared string keys for analytics: the three provider names matched by AnalyticsCenterImpl's
 * lookup, then event names under Event and parameter names under Param.
 */
package mobi.cylerix.photoweather.analytics

object AnalyticsConstants {
    /**
     * getAnalytics compares names against these exactly, so changing a string changes which
     * registration is found.
     */
    const val APPSFLYER = "appsflyer"
    const val FIREBASE = "firebase"
    const val FABRIC = "fabric"

    object Event {
        /**
         * The string sent is subscriptions_start_trial, not the constant's name.
         */
        const val IN_APP_PURCHASE = "subscriptions_start_trial"
        const val INITIATE_PURCHASE_FLOW = "initiate_purchase_flow"
        const val RANDOM_PREMIUM_DIALOG_INITIATE_PURCHASE_FLOW = "rpd_initiate_purchase_flow"
        const val WUNDERGROUND_NETWORK_REQUEST = "wunderground_network_request"
        const val WORLD_WEATHER_ONLINE_NETWORK_REQUEST = "world_weather_online_network_request"
        const val AF_START_TRIAL = "af_start_trial"
    }

    object Param {
        const val ITEM_ID = "item_id"
        const val FROM = "from"
        const val TYPE = "type"
        const val VALUE = "value "
        const val QUANTITY = "quantity"
        const val CURRENCY = "currency"
        const val ORDER_ID = "orderID"
        const val VARIANT = "variant"
        const val SUCCESSFUL = "successful"
    }
}
