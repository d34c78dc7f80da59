package app.activitylist

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import mobi.cylerix.photoweather.R

/** After a new sign-in: the list shows the new adapter, and the spinner follows its loading. */
class ReloadCollector(private val fragment: ActivityListFragment) : suspend (CombinedLoadStates) -> Unit {
    override suspend fun invoke(states: CombinedLoadStates) {
        val view = fragment.view ?: return
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        if (list.adapter !== fragment.feedAdapter) list.adapter = fragment.feedAdapter
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = states.refresh is LoadState.Loading
    }
}
