package app.social.feed

import android.view.View

/**
 * A step of a post row's one-shot animations: the like animation shows (0) and hides (1) its view, the like
 * prompt likewise (2, 3).
 */
class LikeAnimationStep(private val holder: PostViewHolder, private val mode: Int) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> holder.likeAnimationView.visibility = View.VISIBLE
            1 -> holder.likeAnimationView.visibility = View.GONE
            2 -> holder.likePromptView.visibility = View.VISIBLE
            else -> holder.likePromptView.visibility = View.GONE
        }
    }
}
