/*
 * Owns the Play BillingClient and turns store callbacks into purchase reports and entitlement
 * updates for the listener. Construction builds the client with this object as its purchase
 * listener and connects, queuing InventoryTask mode 0 to query in-app purchases afterwards. Each
 * purchase update is signature-checked, and verified purchases are cached and acknowledged in the
 * background when needed. They are also reported through PurchaseSync and folded, with earlier
 * cached ones, into EntitlementUpdate. Product lookups and purchases either run at once or wait
 * for a new connection, as chosen by connected.
 */
package billing

import android.content.Context
import android.util.Log
import android.app.Activity
import app.premium.BillingManager
import billing.ActionItem
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import handlers.PurchasesResponseHandler
import remoteconfig.BillingConfig
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import listeners.ConnectionListener
import utils.AppContextUtils

/**
 * @purpose Implements in-app billing.
 */
class PlayBillingManager(context: Context, var listener: BillingManager?) : PurchasesUpdatedListener {
    /**
     * Read by buy, InventoryTask and PurchaseCallback to choose between running a task now or
     * passing it to startConnection as the follow-up.
     */
    var connected = false
    val client: BillingClient

    // Cache of purchases.
    val pendingPurchases = ArrayList<Purchase>()

    var lastResponse = -1

    init {
        Log.d(TAG, "Creating Billing client.")
        // Registering this object as the listener routes every purchase change to
        // onPurchasesUpdated.
        client = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        Log.d(TAG, "Starting setup.")
        client.startConnection(ConnectionListener(12, this, InventoryTask(this, 0)))
    }

    /**
     * Callback when a purchase is finished.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, inventory: List<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated() called with: responseCode = [" + billingResult.responseCode + "], inventory = [" + inventory + "]")
        // Zero is the OK response code; any other code is only logged and changes no state.
        if (billingResult.responseCode == 0) {
            val verifiedPurchases = ArrayList<Purchase>()
            if (inventory != null) {
                for (purchase in inventory) {
                    val originalJson = purchase.originalJson
                    val signature = purchase.signature
                    val verified: Boolean
                    // An IOException during verification counts as a failed check instead of
                    // escaping the callback.
                    verified = try {
                        AppContextUtils.verifyPurchase(BillingConfig.PUBLIC_KEY, originalJson, signature)
                    } catch (e: IOException) {
                        Log.e(TAG, "Got an exception trying to validate a purchase: " + e)
                        false
                    }
                    // Rejected purchases are neither cached, acknowledged nor reported.
                    if (!verified) {
                        Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...")
                        continue
                    }
                    Log.d(TAG, "Got a verified purchase: $purchase")
                    // The cache grows across callbacks, so it also holds verified purchases from
                    // earlier updates.
                    pendingPurchases.add(purchase)
                    verifiedPurchases.add(purchase)

                    // Acknowledge purchase
                    if (!purchase.isAcknowledged) {
                        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        // Starts one IO coroutine per unacknowledged purchase, so the callback
                        // does not wait for acknowledgement.
                        GlobalScope.launch(Dispatchers.IO) {
                            AcknowledgeParams(this@PlayBillingManager, params).run()
                        }
                    }
                }
            }
            // Gets only this callback's verified purchases; PurchaseSync reports just the first
            // one and does nothing with an empty list.
            GlobalScope.launch(Dispatchers.Main) {
                PurchaseSync(this@PlayBillingManager, verifiedPurchases).run()
            }
            // Unlike the sync above, entitlements are rebuilt from the whole cache.
            updateEntitlements(pendingPurchases)
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown responseCode: " + billingResult.responseCode)
        }
    }

    fun updateEntitlements(inventory: ArrayList<Purchase>) {
        // Runs EntitlementUpdate on the main dispatcher, the same one PurchaseSync uses, instead
        // of on the caller's thread.
        GlobalScope.launch(Dispatchers.Main) {
            EntitlementUpdate(this@PlayBillingManager, inventory).run()
        }
    }

    /**
     * Asks the store for the details of the given products; the callback gets them as ActionItems,
     * and nothing when the client is not ready.
     */
    fun querySkuDetailsAsync(type: String, skus: List<String>, callback: (BillingResult, List<ActionItem>) -> Unit) {
        // An empty SKU list also returns silently, so the callback is not invoked in either case.
        if (skus.isEmpty() || !client.isReady()) return
        val products = skus.map { QueryProductDetailsParams.Product.newBuilder().setProductType(type).setProductId(it).build() }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, details ->
            callback(result, details.map { ActionItem(it) })
        }
    }

    /**
     * Looks up the product, then launches its purchase flow (PurchaseCallback mode 0).
     */
    fun buy(activity: Activity, sku: String, type: String) {
        val products = listOf(QueryProductDetailsParams.Product.newBuilder().setProductType(type).setProductId(sku).build())
        // Wrapped in a Runnable so the same lookup can run now or after ConnectionListener
        // reconnects.
        val query = Runnable {
            client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, details ->
                PurchaseCallback(0, this, activity).invoke(result, details)
            }
        }
        if (connected) query.run() else client.startConnection(ConnectionListener(12, this, query))
    }

    fun queryPurchases() {
        // Queries only subscriptions; InventoryTask queries in-app purchases, and both use the
        // same handler type with code 26.
        val params = QueryPurchasesParams.newBuilder().setProductType("subs").build()
        client.queryPurchasesAsync(params, PurchasesResponseHandler(this, 26))
    }

    fun destroy() {
        Log.d(TAG, "Destroying the manager.")
        client.endConnection()
        // With the listener cleared, later EntitlementUpdate and PurchaseSync runs return without
        // effect.
        listener = null
    }

    companion object {
        const val TAG = "PlayStore"
    }
}
