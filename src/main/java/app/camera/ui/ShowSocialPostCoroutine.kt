package app.camera.ui

import androidx.lifecycle.withResumed
import app.social.feed.PostDetailFragment
import app.social.feed.PostFragmentFactory
import mobi.cylerix.photoweather.features.social.model.SocialPost

internal suspend fun showSocialPostCoroutine(fragment: HomeFragment2, post: SocialPost, position: Int) {
    val lifecycle = fragment.lifecycle

    // Shows the post dialog right away when resumed, otherwise waits until the fragment is resumed
    lifecycle.withResumed {
        // The child fragment manager ties the dialog to this fragment. The class name is used as
        // the tag.
        PostFragmentFactory.newInstanceAtList(post, position).show(
            fragment.childFragmentManager,
            PostDetailFragment::class.java.name
        )
    }
}
