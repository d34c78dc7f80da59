/*
 * Reports the first purchase of a batch to the manager's listener as its token and product ids.
 * Nothing happens when the listener is gone or the list is null or empty, and later purchases in
 * the list are not reported.
 */
package billing

import com.android.billingclient.api.Purchase
import app.premium.BillingManager

class PurchaseSync(
    private val owner: PlayBillingManager,
    private val purchases: List<Purchase>?
) {
    fun run() {
        val listener = owner.listener ?: return
        val result = purchases
        if (result == null || result.isEmpty()) {
            return
        }
        val purchase = result[0]
        val entitlementIds = purchase.products
        val purchaseToken = purchase.purchaseToken
        listener.onPurchase(purchaseToken, entitlementIds)
    }
}
