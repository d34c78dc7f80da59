package app.social.feed

import kotlinx.coroutines.flow.collectLatest

/**
 * Hands every paging update of the posts view model to [adapter].
 */
internal suspend fun PostsFragment.PostsSyncCoroutine(adapter: SocialFeedAdapter) {
    // Hands over the latest emission, replacing the previous one; collectLatest suspends until the
    // flow ends or the coroutine is cancelled.
    postsViewModel.pagingFlow.collectLatest { adapter.submitData(it) }
}
