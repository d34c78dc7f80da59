/*
 * Handles taps on two buttons of the post dialog, chosen by mode: 0 closes the dialog, and any
 * other value may start the purchase flow.
 */
package app.whatsnew

import analytics.api.AnalyticsRegistry
import android.os.Bundle
import android.view.View
import eventbus.EventBus
import events.OpenLinkEvent

class WhatsNewClickListener(
    val fragment: WhatsNewFragment,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                fragment.dismiss()
            }

            else -> {
                // Only when isBillingSupported() returns false does the tap post an OpenLinkEvent
                // and log "initiate_purchase_flow" with from=whats_new to the analytics registered
                // as "firebase". Otherwise the tap does nothing.
                if (!fragment.billingRepository.isBillingSupported()) {
                    EventBus.getDefault().f(OpenLinkEvent(null))
                    val params: Bundle = Bundle()
                    params.putString("from", "whats_new")
                    (fragment.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(params, "initiate_purchase_flow")
                }
            }
        }
    }
}
