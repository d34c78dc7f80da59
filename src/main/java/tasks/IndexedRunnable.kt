package tasks

import app.settings.AppHost
import ee.ConfirmDialogFragment

/**
 * A task that the activity posts again and again: while the network stays away it shows the
 * activity's confirm dialog (request code 2131363152), whose dismissal posts the task again.
 */
class IndexedRunnable(private val host: AppHost, private val kind: Int) : Runnable {
    override fun run() {
        val fm = host.supportFragmentManager
        if (host.networkManager.available || host.isFinishing || fm.isStateSaved) return
        if (fm.findFragmentByTag(ConfirmDialogFragment::class.java.name) != null) return
        ConfirmDialogFragment().apply { arguments = android.os.Bundle().apply { putInt("request_code", 2131363152) } }
            .show(fm, ConfirmDialogFragment::class.java.name)
    }
}
