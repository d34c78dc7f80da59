/*
 * Handles one paging load-state snapshot by updating the pull-to-refresh spinner, the empty-list
 * text and the local GPS alert. While a refresh is loading, only the spinner changes. After that,
 * an empty adapter with no more pages to append shows a message chosen by feed type and by whose
 * profile is shown. Otherwise the text is hidden, and the localGPS category checks the age of its
 * first item once per collection.
 */
package app.social.feed

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.databinding.MiriNorBinding
import feed.FeedItem
import app.social.types.FeedType
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialCategory

internal suspend fun PostsFragment.UpdateEmptyStateCoroutine(
    loadStates: CombinedLoadStates,
    binding: MiriNorBinding,
    localGpsFound: Ref.BooleanRef,
    category: SocialCategory?,
    adapter: SocialFeedAdapter,
) {
    val refreshing = loadStates.refresh is LoadState.Loading
    (binding.swipeRefreshLayout as SwipeRefreshLayout).isRefreshing = refreshing
    if (!refreshing) {
        val emptyText = binding.emptyText as TextView
        val appendState: LoadState = loadStates.append
        /* Empty list? */
        if (postsAdapter?.itemCount == 0 && appendState.endOfPaginationReached) {
            emptyText.visibility = View.VISIBLE
            if (postsViewModel.feedType == FeedType.FEED) {
                emptyText.setText(R.string.delete_photo)
            } else if (postsViewModel.profileUser?.id == currentUserId) {
                emptyText.setText(R.string.user_deleted)
            } else if (postsViewModel.profileUser?.private == true) {
                emptyText.setText(R.string.save_profile_failure)
            } else {
                emptyText.setText(R.string.user_created)
            }
        } else {
            /* The local GPS feed is checked only once */
            if (!localGpsFound.element && loadStates.prepend is LoadState.NotLoading && appendState is LoadState.NotLoading) {
                if (category?.customCategoryType == "localGPS") {
                    // The flag is set before the item is read, so the check runs only once even if
                    // the first item has no timestamp. A first post 20 hours old then shows the
                    // alert, and one 5 hours old hides it.
                    localGpsFound.element = true
                    /* Show the alert when the first entry is more than 18 hours old */
                    (adapter.peek(0) as FeedItem?)?.snapshot?.getLong(
                        "timestamp"
                    )?.let { lastPostTime ->
                        (binding.localGpsAlert as LinearLayout).visibility =
                            if (System.currentTimeMillis() - lastPostTime <= TimeUnit.HOURS.toMillis(18)) View.GONE else View.VISIBLE
                    }
                }
            }

            emptyText.visibility = View.GONE
        }
    }
}
