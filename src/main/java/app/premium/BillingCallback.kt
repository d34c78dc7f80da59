/*
 * Handles two callback shapes, chosen by kind. With kind 0 it turns a product-details response
 * into ActionItem entries for a BillingManager owner. Any other kind only logs a failed RevenueCat
 * package purchase, with owner holding that package. Each branch returns Unit.
 */
package app.premium

import android.util.Log
import billing.ActionItem
import billing.BillingError
import app.work.BillingResult
import app.work.ProductDetails
import com.revenuecat.purchases.PurchasesError
import remoteconfig.BillingConfig

class BillingCallback(
    val owner: Any,
    val kind: Int
) : Function2<Any?, Any?, Any> {

    override fun invoke(p1: Any?, p2: Any?): Any {
        when (kind) {
            0 -> {
                p1 as BillingResult
                p2 as List<*>
                val error = p1.responseCode
                owner as BillingManager
                // Response code 0 is treated as success. Any other code is logged and passed with
                // its debug message to owner.errors as a BillingError.
                if (error == 0) {
                    val items = p2.map { p0 ->
                        p0 as ProductDetails
                        // Only the first subscription offer is read. A product without one gives
                        // an empty phase list, so the price text and currency are empty and the
                        // amount is 0.
                        val phases = p0.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList
                            ?: emptyList()
                        var phase = if (phases.isNotEmpty()) phases[0] else null
                        // A free first phase is the trial; the price then comes from the next phase.
                        val trialPeriod: String
                        // Example: phases P1W at 0 and P1M at 4990000 give trialPeriod P1W and the
                        // second phase's price. A lone free phase stays the price phase, so the
                        // price is 0.
                        if (phase != null && phase.priceAmountMicros == 0L) {
                            val next = if (phases.size > 1) phases[1] else phase
                            trialPeriod = phase.billingPeriod
                            phase = next
                        } else {
                            trialPeriod = ""
                        }
                        val productId = p0.productId
                        // Matches any of the four configured current product ids.
                        val isCurrent = productId == BillingConfig.firstCurrentProductId ||
                            productId == BillingConfig.secondCurrentProductId ||
                            productId == BillingConfig.thirdCurrentProductId ||
                            productId == BillingConfig.fourthCurrentProductId
                        ActionItem(
                            productId,
                            isCurrent,
                            phase?.formattedPrice ?: "",
                            trialPeriod,
                            phase?.priceAmountMicros ?: 0L,
                            phase?.priceCurrencyCode ?: "",
                            p0,
                            null
                        )
                    }
                    owner.products.k(items)
                    return Unit
                }
                Log.e(
                    "Billing",
                    "fetchProductData() PLAY_STORE queryProductDetails errorCode: $error onError: " + p1.debugMessage
                )
                val errors = owner.errors
                errors.k(BillingError(p1.responseCode, p1.debugMessage))
                return Unit
            }
            else -> {
                p1 as PurchasesError
                val b = p2 as Boolean
                Log.i(
                    "Billing",
                    "launchBillingFlow() REVENUE_CAT purchasePackageWith() ${owner as com.revenuecat.purchases.Package} onError: userCancelled=$b $p1"
                )
                return Unit
            }
        }
    }
}
