package billing

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams

/**
 * Acknowledges a verified purchase, so that the store does not refund it.
 */
class AcknowledgeParams(
    private val manager: PlayBillingManager,
    private val params: AcknowledgePurchaseParams.Builder
) {
    fun run() {
        manager.client.acknowledgePurchase(params.build()) { result ->
            Log.d(PlayBillingManager.TAG, "acknowledgePurchase() response: " + result.responseCode)
        }
    }
}
