/*
 * A coroutine body launched when the view is created, which collects the view model's paging flow
 * through ActivityPagingCollector with 0 until cancelled.
 */
package app.activitylist

import kotlinx.coroutines.CoroutineScope

class LoadActivitiesCollector(private val fragment: ActivityListFragment, private val adapter: SocialActivityAdapter) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.activityViewModel.pagingFlow.collect(ActivityPagingCollector(adapter, 0))
    }
}
