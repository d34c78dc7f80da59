package app.social.feed

/**
 * Hands every paging update of the posts view model to [adapter].
 */
internal suspend fun PostsFragment.PostsSyncCoroutine(adapter: SocialFeedAdapter) {
    // Hands over each emission in order; collect suspends until the flow ends or the coroutine is
    // cancelled.
    postsViewModel.pagingFlow.collect { adapter.submitData(it) }
}
