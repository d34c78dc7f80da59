package listeners

import androidx.paging.PagingDataAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** A list's pull to refresh (kind 27): its paged adapter loads again from the start. */
class ActivityResultListener(private val target: Any, private val kind: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        (target as PagingDataAdapter<*, *>).refresh()
    }
}
