package app.social.feed

import android.view.View
import events.PostLikeEvent
import kotlin.jvm.internal.Ref
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import org.greenrobot.eventbus.EventBus

/** The like button of a post row: flips the row's like state and its icon, and asks the list to store it. */
class PostLikeClickHandler(
    private val adapter: SocialFeedAdapter,
    private val isLiked: Ref.BooleanRef,
    private val holder: PostViewHolder,
    private val post: SocialPost,
    private val position: Int
) : (View) -> Any? {
    override fun invoke(view: View): Any? {
        if (adapter.currentUserId == null) return Unit
        isLiked.element = !isLiked.element
        holder.favoriteButton.setImageResource(if (isLiked.element) R.drawable.like_byss else R.drawable.like_icon)
        EventBus.getDefault().post(PostLikeEvent(post, isLiked.element, position))
        return Unit
    }
}
