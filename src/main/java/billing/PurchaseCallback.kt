/*
 * Handles two kinds of purchase callback, chosen by mode; owner and callback are cast to types
 * that depend on the mode. Mode 0 takes a product-details result and starts BillingFlowTask for
 * the first detail with the manager and activity, connecting first if needed. Any other mode takes
 * a RevenueCat transaction and customer info and reports the transaction to BillingManager. It
 * then recomputes the entitlements and subscription expiry from that one transaction.
 */
package billing

import android.app.Activity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import android.util.Log
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.models.StoreTransaction
import remoteconfig.BillingConfig
import listeners.ConnectionListener
import app.premium.BillingManager
import tasks.BillingFlowTask

// -- PURCHASE HANDLING --

class PurchaseCallback(
    private val mode: Int,
    private val owner: Any,
    private val callback: Any,
) : Function2<Any?, Any?, Unit> {

    /**
     * If an argument or field has the wrong type for the mode, the casts below throw a
     * ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?) {
        when (mode) {
            // product details query result
            0 -> {
                val result = first as BillingResult
                val details = second as List<ProductDetails>
                // A non-zero response code means the lookup failed, and nothing is launched.
                if (result.responseCode != 0) return
                // Stops silently when no detail came back.
                val detail: ProductDetails = details.firstOrNull() ?: return
                val host = callback as Activity
                val self = owner as PlayBillingManager
                val launchTask = BillingFlowTask(detail, self, host, 13)
                // Uses the same choice as buy(): run now when connected, otherwise run after
                // startConnection.
                self.run { if (connected) launchTask.run() else client.startConnection(ConnectionListener(12, self, launchTask)) }
            }

            // RevenueCat purchase result
            else -> {
                // The transaction may be null; it is still logged before the null check below.
                val transaction = first as StoreTransaction?
                val info = second as CustomerInfo
                Log.i(
                    "Billing",
                    "launchBillingFlow() REVENUE_CAT purchasePackageWith() " +
                        (owner as com.revenuecat.purchases.Package) + " onSuccess: " + transaction + " " + info
                )
                if (transaction == null) return
                val productIds = transaction.productIds
                val purchaseToken = transaction.purchaseToken
                val manager = callback as BillingManager
                // The purchase is reported before entitlements are recomputed.
                manager.onPurchase(purchaseToken, productIds)
                // A one-element list, so the expiry comes from this transaction alone: a monthly
                // SKU bought at time T gives T + 2,592,000,000 ms.
                val transactions: List<StoreTransaction> = listOf(transaction)
                val yearMillis = 12 * 2592000000L
                val ents = ArrayList<String>()
                var expInMillis = -1L
                for (item in transactions) {
                    for (sku in item.productIds) {
                        ents.add(sku)
                        // Only SKU_YEARLY_1, _2 and _5 count as yearly here; any other product id
                        // adds an entitlement without setting an expiry.
                        if (sku == BillingConfig.SKU_MONTHLY_1
                            || sku == BillingConfig.SKU_MONTHLY_2
                            || sku == BillingConfig.SKU_MONTHLY_3
                        ) {
                            if (expInMillis == -1L
                                || item.purchaseTime + 2_592_000_000 > expInMillis
                            ) {
                                expInMillis = item.purchaseTime + 2_592_000_000
                            }
                        } else if (sku == BillingConfig.SKU_YEARLY_1
                            || sku == BillingConfig.SKU_YEARLY_2
                            || sku == BillingConfig.SKU_YEARLY_5
                        ) {
                            if (expInMillis == -1L
                                || item.purchaseTime + yearMillis > expInMillis
                            ) {
                                expInMillis = item.purchaseTime + yearMillis
                            }
                        }
                    }
                }
                val expirationTime = manager.expirationTime
                val current = expirationTime.value
                // A null current value is taken as 0, and an earlier expiry never replaces a later
                // one.
                if (expInMillis > (current ?: 0L)) {
                    expirationTime.postValue(expInMillis)
                }
                manager.entitlements.postValue(ents.toList())
                if (!manager.initialized) {
                    manager.initialized = true
                }
            }
        }
    }
}
