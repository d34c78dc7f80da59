/*
 * Handles RevenueCat results for a BillingManager, with kind choosing the branch. Kind 0 reports
 * an offerings failure to owner.errors. Kind 1 turns the offerings into one flat ActionItem list
 * for owner.products. Any other kind passes customer info to handleCustomerInfo. addPackage builds
 * one item per package.
 */
package app.premium

import android.util.Log
import billing.ActionItem
import billing.BillingError
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.models.googleProduct
import remoteconfig.BillingConfig

class OfferingsCallback(
    val owner: BillingManager,
    val kind: Int
) : Function1<Any?, Any> {

    override fun invoke(p1: Any?): Any =
        when (kind) {
            0 -> {
                val error = p1 as PurchasesError
                Log.e(
                    "Billing",
                    "fetchProductData() REVENUE_CAT getOfferingsWith() onError: $error"
                )
                val errors = owner.errors
                errors.k(BillingError(error.code.code, error.message))
                Unit
            }
            1 -> {
                val offerings = p1 as Offerings
                Log.i(
                    "Billing",
                    "fetchProductData() REVENUE_CAT getOfferingsWith() onSuccess: $offerings"
                )
                val current = offerings.current
                // True whenever the current offering's identifier differs from the configured
                // default. That includes having no current offering, unless the default is itself
                // null.
                owner.isCustomOffering =
                    (current?.identifier != BillingConfig.defaultOfferingId)
                // Packages of the current offering come first, flagged true, and packages of every
                // other offering follow, flagged false. Example: current A with monthly and
                // annual, plus B with weekly, yields monthly, annual, then weekly.
                val accumulator = ArrayList<Any?>()
                if (current != null) {
                    val packages = ArrayList<Any?>()
                    for (p0 in current.availablePackages) {
                        addPackage(p0, true, packages)
                    }
                    accumulator.addAll(packages)
                }
                val iterator = offerings.all.values.iterator()
                while (iterator.hasNext()) {
                    val offering = iterator.next() as Offering
                    // Skips the current offering so its packages aren't added twice.
                    if (current == null || offering.identifier != current.identifier) {
                        val packages2 = ArrayList<Any?>()
                        for (p1 in offering.availablePackages) {
                            addPackage(p1, false, packages2)
                        }
                        accumulator.addAll(packages2)
                    }
                }
                owner.products.k(accumulator)
                Unit
            }
            else -> {
                val info = p1 as CustomerInfo
                Log.i(
                    "Billing",
                    "queryPurchases() REVENUE_CAT getCustomerInfoWith() onSuccess: $info"
                )
                owner.handleCustomerInfo(info)
                Unit
            }
        }


    private fun addPackage(
        p0: com.revenuecat.purchases.Package,
        p1: Boolean,
        p2: MutableList<Any?>
    ) {
        val product = p0.product
        Log.i(
            "Billing",
            "processOfferingsPackage() REVENUE_CAT " + product.id + " " + p0.packageType.name
        )
        // The trial period stays null when the product has no free trial, and the product details
        // stay null when it isn't a Google product.
        p2.add(
            ActionItem(
                product.id,
                p1,
                product.price.formatted,
                product.subscriptionOptions?.freeTrial?.billingPeriod?.iso8601,
                product.price.amountMicros,
                product.price.currencyCode,
                product.googleProduct?.productDetails,
                p0
            )
        )
    }
}
