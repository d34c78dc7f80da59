package billing

import Q3.a_2
import android.util.Log
import handlers.PurchasesResponseHandler
import listeners.ConnectionListener

class InventoryTask(
    private val manager: PlayBillingManager,
    private val mode: Int,
) : Runnable {

    /**
     * Mode 0 runs once setup succeeds and starts a mode 1 task; every other mode runs the in-app
     * query.
     */
    override fun run() {
        when (mode) {
            // setup handler
            0 -> {
                Log.d(PlayBillingManager.TAG, "Setup successful. Querying inventory.")
                val query = InventoryTask(manager, 1) // inapp
                // Queries at once when connected, otherwise hands the query to a
                // ConnectionListener.
                manager.run { if (connected) query.run() else client.j(ConnectionListener(12, this, query)) }
            }

            // in-app purchases query
            else -> {
                val params = a_2(1).apply { b = "inapp" }.c()
                manager.client.i(params, PurchasesResponseHandler(manager, 26))
            }
        }
    }
}
