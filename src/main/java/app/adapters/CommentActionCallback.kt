package app.adapters

import android.view.View
import app.data.Analytics
import app.social.feed.PostDetailFragment
import app.social.feed.ReplyUserData
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.PostComment

/**
 * A tap in a post's comment list (kind 17): the author's name opens their profile, the like button likes or
 * unlikes the comment, the delete button deletes one's own comment (or any, for the post's owner), the rest
 * answers the comment (the input starts with @name).
 */
class CommentActionCallback(private val fragment: PostDetailFragment, private val kind: Int) {
    fun onCommentAction(view: View, comment: PostComment) {
        val me = fragment.user ?: return
        when (view.id) {
            R.id.commentUserName -> fragment.openUserProfile(comment.commentUserId, fragment.userManagerRepository.currentUser)
            R.id.commentLike -> {
                val liked = comment.likes[me.id] != true
                Analytics.comments().document(comment.id).update("likes.${me.id}", liked)
            }
            R.id.commentDelete -> if (comment.commentUserId == me.id || fragment.post.userId == me.id) {
                Analytics.comments().document(comment.id).delete()
                fragment.post.commentsCount--
                fragment.showCommentCount(fragment.post.commentsCount, true)
                fragment.binding?.commentCount?.text = if (fragment.post.commentsCount > 0) fragment.post.commentsCount.toString() else ""
            }
            else -> {
                val name = comment.userName ?: return
                fragment.activeOverlay = ReplyUserData(comment.id, comment.commentUserId, name)
                fragment.binding?.commentInput?.setText("@$name ")
                fragment.binding?.commentInput?.setSelection(name.length + 2)
            }
        }
    }
}
