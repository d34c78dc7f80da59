/*
 * Handles clicks according to its integer action. ACTION_CLOSE dismisses the fragment.
 * ACTION_BUTTON_PRO acts only while billing is reported unsupported: it posts an OpenLinkEvent
 * with a null argument on the default EventBus, then sends "initiate_purchase_flow" with
 * from=whats_new to the "firebase" analytics. Any other action value does nothing.
 */
package whatsnew.ui

import android.os.Bundle
import android.view.View

import org.greenrobot.eventbus.EventBus

import events.OpenLinkEvent

import analytics.api.AnalyticsRegistry

const val ACTION_CLOSE = 0
const val ACTION_BUTTON_PRO = 1

class DialogButtonListener(
    private val fragment: WhatsNewDialogFragment,
    val action: Int
): View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            ACTION_BUTTON_PRO -> with(fragment) {
                if (!billingRepository.isBillingSupported) {
                    OpenLinkEvent(null).also {
                        EventBus.getDefault().post(it)
                    }
                    Bundle().also {
                        it.putString("from", "whats_new")
                        (analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")
                            ?.accept(it, "initiate_purchase_flow")
                    }
                }
            }
            ACTION_CLOSE -> fragment.dismiss()
        }
    }
}
