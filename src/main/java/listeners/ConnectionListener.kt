/*
 * Records each billing setup result on the PlayBillingManager and sets its connected flag, running
 * the queued task only after a successful connection.
 */
package listeners

import android.util.Log
import billing.PlayBillingManager
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * Waits for the billing client's connection; once it is up (response 0) the pending task runs.
 */
class ConnectionListener(
    private val kind: Int,
    private val manager: PlayBillingManager,
    private val task: Runnable
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d(PlayBillingManager.TAG, "Setup finished. Response code: " + billingResult.responseCode)
        manager.lastResponse = billingResult.responseCode
        // Any other response code leaves connected as it was and does not run the task; nothing
        // here retries.
        if (billingResult.responseCode == 0) {
            manager.connected = true
            task.run()
        }
    }

    override fun onBillingServiceDisconnected() {
        manager.connected = false
    }
}
