package app.social.feed

import android.view.View
import mobi.cylerix.photoweather.databinding.PostDetailBinding

/**
 * A step of a post's one-shot animations: in a feed row the like animation shows (0) and hides (1) its view,
 * the like prompt likewise (2, 3); in a post's detail (a PostDetailBinding) the like mark shows (0) and hides (1).
 */
class LikeAnimationStep(private val target: Any, private val mode: Int) : () -> Unit {
    override fun invoke() {
        if (target is PostDetailBinding) {
            target.videoImage.visibility = if (mode == 0) View.VISIBLE else View.INVISIBLE
            return
        }
        val holder = target as PostViewHolder
        when (mode) {
            0 -> holder.likeAnimationView.visibility = View.VISIBLE
            1 -> holder.likeAnimationView.visibility = View.GONE
            2 -> holder.likePromptView.visibility = View.VISIBLE
            else -> holder.likePromptView.visibility = View.GONE
        }
    }
}
