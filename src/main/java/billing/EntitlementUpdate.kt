/*
 * Rebuilds the listener's entitlement list and subscription expiry from a batch of Play purchases.
 * Every product id of every purchase becomes an entitlement. Monthly and yearly SKUs also propose
 * an expiry of purchase time plus 30 or 360 days, and the latest proposal wins. The expiry is
 * posted only if it moves later, and then the listener is marked initialized.
 */
package billing

import com.android.billingclient.api.Purchase
import remoteconfig.BillingConfig
import app.premium.BillingManager

class EntitlementUpdate(
    private val owner: PlayBillingManager,
    private val purchases: ArrayList<Purchase>
) {
    fun run() {
        // Returns without posting anything once the manager's listener is null, as it is after
        // destroy().
        val listener = owner.listener ?: return
        val result = purchases
        listener.run {
            // Twelve 30-day periods of 2,592,000,000 ms each, which is 31,104,000,000 ms or 360
            // days; a yearly SKU bought at 5,000 ms proposes 31,104,005,000.
            val yearMillis = 12 * 2592000000L
            val ents = ArrayList<String>()
            // Minus one means no subscription SKU has been seen; if it stays so, the check after
            // the loop posts nothing, since -1 is never above the current value or 0.
            var expInMillis = -1L
            for (p in result) {
                for (sku in p.products) {
                    ents.add(sku)
                    if (sku.equals(BillingConfig.SKU_MONTHLY_1)
                        || sku == BillingConfig.SKU_MONTHLY_2
                        || sku == BillingConfig.SKU_MONTHLY_3
                    ) {
                        if (expInMillis == -1L
                            || 2_592_000_000 + p.purchaseTime > expInMillis
                        ) {
                            expInMillis = 2_592_000_000 + p.purchaseTime
                        }
                    } else if (sku == BillingConfig.SKU_YEARLY_1
                        || sku == BillingConfig.SKU_YEARLY_2
                        || sku == BillingConfig.SKU_YEARLY_3
                        || sku == BillingConfig.SKU_YEARLY_4
                        || sku == BillingConfig.SKU_YEARLY_5
                    ) {
                        if (expInMillis == -1L
                            || p.purchaseTime + yearMillis > expInMillis
                        ) {
                            expInMillis = p.purchaseTime + yearMillis
                        }
                    }
                }
            }
            if (expInMillis > (expirationTime.value ?: 0L)) {
                expirationTime.postValue(expInMillis)
            }
            entitlements.postValue(ents.toList())
            if (!initialized) {
                initialized = true
            }
        }
    }
}
