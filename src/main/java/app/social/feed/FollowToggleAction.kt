package app.social.feed

import android.widget.Button
import app.data.Analytics
import app.ui.FollowEditTransform
import mobi.cylerix.photoweather.features.social.model.SocialUser

/** The follow button of a post's detail: unfollows (mode 0) or follows (1) the post's author, on both users. */
internal class FollowToggleAction(
    private val currentUser: SocialUser,
    private val userId: String,
    private val button: Button,
    private val fragment: PostDetailFragment,
    private val mode: Int
) : (Any?) -> Unit {
    override fun invoke(view: Any?) {
        val author = SocialUser(id = userId)
        // FollowEditTransform adds the ids in its mode 0 and removes them otherwise
        Analytics.firestore().runTransaction(FollowEditTransform(currentUser, System.currentTimeMillis(), author, if (mode == 1) 0 else 1))
        if (mode == 1) currentUser.followingIds.add(userId) else currentUser.followingIds.remove(userId)
        fragment.bindFollowButton()
    }
}
