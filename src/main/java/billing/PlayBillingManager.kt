package billing

import A3.f0_2
import H9.e_2
import Q3.A_2
import Q3.d_2
import Q3.g_2
import Q3.o_2
import android.content.Context
import android.util.Log
import app.retrofit.MultiCallbackAdapter
import com.android.billingclient.api.Purchase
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
class PlayBillingManager(context: Context, var listener: MultiCallbackAdapter?) : A_2 {
    var connected = false
    val client: g_2

    // Cache of purchases.
    val pendingPurchases = ArrayList<Purchase>()

    var lastResponse = -1

    init {
        Log.d(TAG, "Creating Billing client.")
        client = d_2(context).apply {
            a = f0_2(false, 8)
            b = this@PlayBillingManager
        }.a()
        Log.d(TAG, "Starting setup.")
        // Starts the connection with an InventoryTask in mode 0, which queries in-app inventory
        // when it runs.
        client.j(ConnectionListener(12, this, InventoryTask(this, 0)))
    }

    /**
     * Callback when a purchase is finished.
     */
    override fun onPurchasesUpdated(billingResult: o_2, inventory: List<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated() called with: responseCode = [" + billingResult.a + "], inventory = [" + inventory + "]")
        // Nonzero response codes change nothing, so pending purchases and entitlements stay as
        // they were.
        if (billingResult.a == 0) {
            val verifiedPurchases = ArrayList<Purchase>()
            if (inventory != null) {
                for (purchase in inventory) {
                    val originalJson = purchase.originalJson
                    val signature = purchase.signature
                    val verified: Boolean
                    // An IOException during verification counts as a bad signature, so that
                    // purchase is skipped.
                    verified = try {
                        AppContextUtils.verifyPurchase(BillingConfig.PUBLIC_KEY, originalJson, signature)
                    } catch (e: IOException) {
                        Log.e(TAG, "Got an exception trying to validate a purchase: " + e)
                        false
                    }
                    if (!verified) {
                        Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...")
                        continue
                    }
                    Log.d(TAG, "Got a verified purchase: $purchase")
                    // This list is only appended to here, so entitlements are recomputed from
                    // every verified purchase gathered so far, not just this batch.
                    pendingPurchases.add(purchase)
                    verifiedPurchases.add(purchase)

                    // Acknowledge purchase
                    if (!purchase.isAcknowledged) {
                        val params = e_2().apply { b = purchase.purchaseToken }
                        GlobalScope.launch(Dispatchers.IO) {
                            AcknowledgeParams(this@PlayBillingManager, params).run()
                        }
                    }
                }
            }
            // Only this batch's verified purchases reach PurchaseSync, on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                PurchaseSync(this@PlayBillingManager, verifiedPurchases).run()
            }
            updateEntitlements(pendingPurchases)
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown responseCode: " + billingResult.a)
        }
    }

    fun updateEntitlements(inventory: ArrayList<Purchase>) {
        GlobalScope.launch(Dispatchers.Main) {
            EntitlementUpdate(this@PlayBillingManager, inventory).run()
        }
    }

    companion object {
        const val TAG = "PlayStore"
    }
}
