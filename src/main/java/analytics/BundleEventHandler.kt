/*
 * Turns a bundle and event name from the listener callback into tracking calls, choosing one of
 * four paths. With no bundle, the name alone is logged raw, except for the trial-start name. The
 * trial-start name is rebuilt as an "__iap__" purchase event from fixed bundle keys. "ad_rewarded"
 * becomes an ad revenue event, sent only when every required key of its EventParams is present and
 * valid. Any other name is sent with the bundle entries copied into JSON. Failures are swallowed,
 * printed or passed to StringUtils.handleException.
 */
package analytics

import analytics.api.BundleListener
import android.os.Bundle
import helpers.StringUtils
import org.json.JSONException
import org.json.JSONObject
import tracking.Analytics
import tracking.EventParams

class BundleEventHandler : BundleListener {
    override fun accept(bundle: Bundle?, eventName: String?) {
        if (eventName != null) {
            if (bundle == null) {
                // Without a bundle the trial-start name is dropped entirely rather than logged
                // raw.
                if (eventName != "subscriptions_start_trial") {
                    try {
                        if (Analytics.isEnabled() && !StringUtils.isInvalid(eventName)) {
                            Analytics.logRawEvent(eventName, null)
                        }
                    } catch (th: Throwable) {
                        StringUtils.handleException(th)
                    }
                }
                return
            }
            if (eventName == "subscriptions_start_trial") {
                val quantity = bundle.getInt("quantity")
                val currency = bundle.getString("currency")
                val itemId = bundle.getString("item_id")
                val name = bundle.getString("name")
                val type = bundle.getString("type")
                val value = bundle.getDouble("value ")
                // Alternating key/value pairs for the purchase event.
                val argv = arrayOf<Any?>("pcc", currency, "r", value, "pk", itemId, "pn", name, "pc", type, "pq", quantity, "pp", value, "is_revenue_event", true)
                try {
                    if (Analytics.isEnabled() && !StringUtils.isInvalid("__iap__")) {
                        try {
                            val params = JSONObject()
                            // i takes 0, 2, …, 14, so argv[i] is always a key and argv[i + 1] its
                            // value; the bound 16 is the array's length, giving all eight pairs.
                            for (i in 0 until 16 step 2) {
                                params.put(argv[i] as String, argv[i + 1])
                            }
                            Analytics.logEvent("__iap__", params)
                        } catch (th2: JSONException) {
                        }
                    }
                } catch (th: Throwable) {
                }
                return
            }
            if (eventName != "ad_rewarded") {
                val json = JSONObject()
                try {
                    for (key in bundle.keySet()) {
                        // Values that JSONObject.wrap cannot convert come back as null, and put
                        // with null leaves the key out; a JSONException stops the copy, but the
                        // event is still logged with the keys added so far.
                        json.put(key, JSONObject.wrap(bundle.get(key)))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Unlike the other paths, this one does not check Analytics.isEnabled before
                // logging.
                Analytics.logEvent(eventName, json)
                return
            }
            // The ad unit id and mediation platform are added separately and their JSONException
            // is ignored, so a failed put surfaces only later in the required-key check.
            val params = EventParams(bundle.getString("from"), bundle.getString("currency"), bundle.getDouble("value "))
            val adUnitId = bundle.getString("item_id")
            try {
                params.put("ad_unit_id", adUnitId)
            } catch (unused: JSONException) {
            }
            val mediationPlatform = bundle.getString("name")
            try {
                params.put("ad_mediation_platform", mediationPlatform)
            } catch (unused2: JSONException) {
            }
            try {
                if (!Analytics.isEnabled()) {
                    return
                }
                // Every required key must be present and valid before the revenue event is sent.
                for (key in params.requiredKeys) {
                    try {
                        if (!params.has(key)) {
                            return
                        }
                        // A present value whose string form StringUtils.isInvalid rejects also
                        // cancels the event, as does a JSONException while reading it.
                        if (StringUtils.isInvalid(params.get(key).toString())) {
                            return
                        }
                    } catch (th3: JSONException) {
                        return
                    }
                }
                Analytics.logEvent("__ADMON_USER_LEVEL_REVENUE__", params)
            } catch (th4: Throwable) {
                StringUtils.handleException(th4)
            }
        }
    }
}
