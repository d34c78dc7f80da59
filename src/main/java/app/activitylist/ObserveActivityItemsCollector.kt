/*
 * A coroutine body that watches the adapter's load states with collectLatest, so a newer state
 * cancels ActivityItemsObserver work still running for the previous one.
 */
package app.activitylist

import databinding.BadgeDetailBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class ObserveActivityItemsCollector(private val adapter: SocialActivityAdapter, private val binding: BadgeDetailBinding, private val fragment: ActivityListFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        adapter.loadStateFlow.collectLatest(ActivityItemsObserver(binding, fragment))
    }
}
