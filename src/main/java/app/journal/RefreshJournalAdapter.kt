package app.journal

import Pb.V_2
import Ub.o_2
import kotlinx.coroutines.withContext

suspend fun refreshJournalAdapter(host: PlacesFragment) {
    withContext(o_2.a) { host.ActivityViewHolder() }

    host.adapter?.let { adapter ->
        val data = withContext(V_2.b) { loadJournalData(host) }
        // The diff compares the old items before they are replaced, so its updates match the swap
        // below.
        val diffResult = androidx.recyclerview.widget.c_2.c(ListDiffCallback(adapter.items, data, 0))
        diffResult.b(androidx.recyclerview.widget.b(adapter))
        adapter.items.clear()
        adapter.items.addAll(data)
    }

    withContext(o_2.a) { host.JournalRefreshCleanup() }
}
