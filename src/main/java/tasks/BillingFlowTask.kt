/*
 * Builds the billing flow parameters for one product and launches the store's purchase screen on
 * the host activity, but only when the manager's billing client is ready.
 */
package tasks

import android.app.Activity
import android.util.Log
import billing.PlayBillingManager
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails

/**
 * Launches the store's purchase screen for one product, with its first offer's token.
 */
class BillingFlowTask(
    private val details: ProductDetails,
    private val manager: PlayBillingManager,
    private val host: Activity,
    private val kind: Int
) : Runnable {

    override fun run() {
        Log.d("PlayStore", "Launching in-app purchase flow")
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        // When subscriptionOfferDetails is null, no offer token is set and the params carry the
        // product alone.
        details.subscriptionOfferDetails?.get(0)?.offerToken?.let { params.setOfferToken(it) }
        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build()
        // When the client is not ready, run ends without launching or reporting anything.
        if (manager.client.isReady()) {
            manager.client.launchBillingFlow(host, flowParams)
        }
    }
}
