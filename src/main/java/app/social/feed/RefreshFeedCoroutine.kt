package app.social.feed

import app.databinding.MiriNorBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest
import mobi.cylerix.photoweather.features.social.model.SocialCategory

/**
 * Updates the refresh indicator, the empty text and the local GPS alert
 * whenever the load states of [viewModel] change.
 */
suspend fun PostsFragment.RefreshFeedCoroutine(viewModel: SocialFeedAdapter, binding: MiriNorBinding, category: SocialCategory?) {
    // A fresh flag for each call, so the local GPS check runs once per collection.
    val localGpsFound = Ref.BooleanRef()
    // collectLatest cancels an update still running when a newer load state arrives.
    viewModel.loadStateFlow.collectLatest {
        UpdateEmptyStateCoroutine(it, binding, localGpsFound, category, viewModel)
    }
}
