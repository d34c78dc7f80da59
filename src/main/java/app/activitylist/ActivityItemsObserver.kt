package app.activitylist

import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import databinding.BadgeDetailBinding

/** The activity list's load states: the pull-to-refresh spinner while it loads, the message when it can't load. */
class ActivityItemsObserver(private val binding: BadgeDetailBinding, private val fragment: ActivityListFragment) : suspend (CombinedLoadStates) -> Unit {
    override suspend fun invoke(states: CombinedLoadStates) {
        binding.swipeRefreshLayout.isRefreshing = states.refresh is LoadState.Loading
        binding.messageView.visibility = if (states.refresh is LoadState.Error) View.VISIBLE else View.GONE
    }
}
