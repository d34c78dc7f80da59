package billing

import com.android.billingclient.api.ProductDetails
import com.revenuecat.purchases.Package

/**
 * A product offered for purchase, from Play Billing (productDetails) or RevenueCat
 * (revenueCatPackage).
 */
class ActionItem(
    val productId: String,
    val isCurrent: Boolean,
    val price: String,
    val trialPeriod: String?,
    val priceMicros: Long,
    val currency: String,
    val productDetails: ProductDetails?,
    val revenueCatPackage: Package?
) {
    constructor(p: Package) : this(
        p.product.id, true, p.product.price.formatted, p.product.subscriptionOptions?.freeTrial?.billingPeriod?.iso8601,
        p.product.price.amountMicros, p.product.price.currencyCode, null, p
    )

    /** A Play product: its price is the first offer's first paid phase. */
    constructor(d: ProductDetails) : this(
        d.productId, false, d.paidPhase?.formattedPrice ?: "", null,
        d.paidPhase?.priceAmountMicros ?: 0L, d.paidPhase?.priceCurrencyCode ?: "", d, null
    )
}

private val ProductDetails.paidPhase
    get() = subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull { it.priceAmountMicros > 0 }
