package handlers

import billing.PlayBillingManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

/**
 * Hands the purchases that a query found to the manager, as if they had just been updated.
 */
class PurchasesResponseHandler(
    private val manager: PlayBillingManager,
    private val kind: Int
) : PurchasesResponseListener {

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        manager.onPurchasesUpdated(billingResult, purchases)
    }
}
