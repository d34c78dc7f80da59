/*
 * Configures the RevenueCat SDK for a BillingManager. It sets INFO logging, builds the
 * configuration from the owner's context and a string resource, and registers a
 * CustomerInfoListener. invoke runs that work at once on a fresh instance and returns Unit.
 */
package app.premium

import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class PurchasesInitCoroutine(
    val owner: BillingManager,
    completion: Continuation<Any?>?
) : Function2<CoroutineScope, Continuation<Any?>, Any> {

    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any =
        PurchasesInitCoroutine(owner, completion).run()

    fun run(): Any {
        Purchases.logLevel = LogLevel.INFO
        val context = owner.context
        // string resource holding the RevenueCat API key
        val apiKey = context.getString(2131952595)
        val purchasesConfiguration = PurchasesConfiguration.Builder(context, apiKey).build()
        Purchases.configure(purchasesConfiguration)
        // Set after configure, because sharedInstance is only available once Purchases has been
        // configured.
        Purchases.sharedInstance.updatedCustomerInfoListener = CustomerInfoListener(owner)
        return Unit
    }
}
