/*
 * Click callback bound to one comment: kind 0 sends the click to the adapter's edit action, and
 * any other kind sends it to delete.
 */
package app.social.feed

import android.view.View
import mobi.cylerix.photoweather.features.social.model.PostComment

internal class CommentClickHandler(
    private val adapter: CommentAdapter,
    private val comment: PostComment,
    val kind: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            0 -> adapter.editComment(comment)
            else -> adapter.deleteComment(comment)
        }
    }
}
