/*
 * Queries the Play store for owned one-time ("inapp") purchases once billing setup has finished.
 * Mode 0 is the setup continuation: it builds a mode-1 task and runs it at once when connected, or
 * hands it to startConnection to run after connecting. Any other mode sends the query, and its
 * results go to PurchasesResponseHandler.
 */
package billing

import com.android.billingclient.api.QueryPurchasesParams
import android.util.Log
import handlers.PurchasesResponseHandler
import listeners.ConnectionListener

class InventoryTask(
    private val manager: PlayBillingManager,
    private val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            // setup handler
            0 -> {
                Log.d(PlayBillingManager.TAG, "Setup successful. Querying inventory.")
                val query = InventoryTask(manager, 1) // inapp
                manager.run { if (connected) query.run() else client.startConnection(ConnectionListener(12, this, query)) }
            }

            // in-app purchases query
            else -> {
                val params = QueryPurchasesParams.newBuilder().setProductType("inapp").build()
                manager.client.queryPurchasesAsync(params, PurchasesResponseHandler(manager, 26))
            }
        }
    }
}
