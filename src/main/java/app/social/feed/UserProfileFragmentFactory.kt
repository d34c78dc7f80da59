package app.social.feed

import android.os.Bundle
import mobi.cylerix.photoweather.features.social.model.SocialUser

object UserProfileFragmentFactory {
    /**
     * Creates a [PostsFragment] that receives the given user as its argument.
     */
    @JvmStatic
    fun newInstance(user: SocialUser): PostsFragment =
        PostsFragment().apply {
            arguments = Bundle().apply {
                // Stored under "user"; whatever reads these arguments must use the same key.
                putParcelable("user", user)
            }
        }
}
