/*
 * Reloads journal rows for the host's adapter, dispatches a DiffUtil result against the current
 * items, then replaces those items. The loading indicator is shown before this work and hidden
 * after it, both on the main thread.
 */
package app.journal

import androidx.recyclerview.widget.DiffUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshJournalAdapter(host: PlacesFragment) {
    withContext(Dispatchers.Main) { host.showLoading(true) }

    host.adapter?.let { adapter ->
        val data = withContext(Dispatchers.IO) { loadJournalData(host) }
        val diffResult = DiffUtil.calculateDiff(ListDiffCallback(adapter.items, data, 0))
        diffResult.dispatchUpdatesTo(adapter)
        adapter.items.clear()
        adapter.items.addAll(data)
    }

    withContext(Dispatchers.Main) { host.showLoading(false) }
}
