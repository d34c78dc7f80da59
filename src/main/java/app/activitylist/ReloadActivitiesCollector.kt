/*
 * A coroutine body launched on reload, which hands each load state of the new adapter to
 * ReloadCollector and cancels unfinished work for an older state.
 */
package app.activitylist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class ReloadActivitiesCollector(private val fragment: ActivityListFragment, private val adapter: SocialActivityAdapter) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        adapter.loadStateFlow.collectLatest(ReloadCollector(fragment))
    }
}
