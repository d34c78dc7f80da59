/*
 * Forwards each customer-info update that RevenueCat pushes to the owning BillingManager's
 * updateFromCustomerInfo, logging it first.
 */
package app.premium

import android.util.Log
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener

class CustomerInfoListener(
    val owner: BillingManager
) : UpdatedCustomerInfoListener {

    override fun onReceived(customerInfo: CustomerInfo) {
        Log.i("Billing", "UpdatedPurchaserInfoListener() REVENUE_CAT $customerInfo")
        owner.updateFromCustomerInfo(customerInfo)
    }
}
