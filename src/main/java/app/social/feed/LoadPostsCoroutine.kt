/*
 * Applies the period and scope chosen in the filter UI to the posts view model and restarts
 * paging. If the chosen period, date and scope all equal those already stored, every filter goes
 * back to its default instead. Otherwise the adapter is emptied, the time bounds are derived from
 * the period, and the new selection is stored. Both paths end by refreshing the filter buttons.
 */
package app.social.feed

import android.content.res.ColorStateList
import android.widget.Button
import androidx.paging.PagingData
import app.databinding.MiriNorBinding

internal suspend fun PostsFragment.LoadPostsCoroutine(
    binding: MiriNorBinding,
    periodValues: Array<String>,
    scopes: Array<String>,
    customScopes: Array<String>,
    adapter: SocialFeedAdapter,
    colorList: ColorStateList,
) {
    val period = selectedPeriod
    val scope = selectedScope
    // Choosing the filters that are already active resets them to their defaults.
    if ((period == postsViewModel.pageCount) && (today.timeInMillis == postsViewModel.filterDate.timeInMillis) &&
        scope == postsViewModel.pageIndex) {
        val model = postsViewModel
        model.startTime = null
        model.endTime = null
        model.sourceAppFilter = scopes[0]
        model.pagingSourceFactory.invalidate()
        postsViewModel.pageCount = 0
        postsViewModel.filterDate.timeInMillis = initialDate.timeInMillis
        postsViewModel.pageIndex = 0
        selectedScope = 0
        selectedPeriod = 0
        today.timeInMillis = initialDate.timeInMillis
        (binding.periodButton as Button).text = periodValues[0]
        (binding.scopeButton as Button).text = customScopes[0]
        (binding.dateButton as Button).text = dateFormat.format(initialDate.time)
        updateFilterButtons(binding, colorList)
        return
    } else {
        // Clears the list before the paging source is invalidated, so rows from the old filter are
        // not shown while the new ones load.
        adapter.submitData(PagingData.empty())

        val model = postsViewModel
        // Period 1 sets only an end bound and period 2 only a start bound, both at today's millis;
        // any other value clears both bounds.
        when (period) {
            1 -> {
                model.startTime = null
                model.endTime = today.timeInMillis
            }
            2 -> {
                model.startTime = today.timeInMillis
                model.endTime = null
            }
            else -> {
                model.startTime = null
                model.endTime = null
            }
        }
        model.sourceAppFilter = scopes[scope]
        model.pagingSourceFactory.invalidate()
        postsViewModel.pageIndex = scope
        postsViewModel.pageCount = period
        postsViewModel.filterDate.timeInMillis = today.timeInMillis
        updateFilterButtons(binding, colorList)
    }
}
