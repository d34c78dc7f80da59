package app.activitylist

import androidx.paging.PagingData
import feed.FeedItem
import kotlinx.coroutines.flow.FlowCollector

/** Hands each page set of the activity flow to the adapter (mode 0: first load, 1: after a reload). */
class ActivityPagingCollector(private val adapter: SocialActivityAdapter, private val mode: Int) : FlowCollector<PagingData<FeedItem>> {
    override suspend fun emit(value: PagingData<FeedItem>) {
        if (mode == 1) adapter.notifyDataSetChanged()
        adapter.submitData(value)
    }
}
