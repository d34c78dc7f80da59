/*
 * A coroutine body launched on a reload event, which collects the view model's paging flow through
 * ActivityPagingCollector with 1 until cancelled.
 */
package app.activitylist

import kotlinx.coroutines.CoroutineScope

class RefreshActivitiesCollector(private val fragment: ActivityListFragment, private val adapter: SocialActivityAdapter) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.activityViewModel.pagingFlow.collect(ActivityPagingCollector(adapter, 1))
    }
}
