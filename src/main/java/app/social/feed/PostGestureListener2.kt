/*
 * Turns taps on a feed post into EventBus events. A single tap sends the post and its position,
 * and a double tap plays the like animation once and sends a like event. The caller must set
 * holder, post and position before events arrive.
 */
package app.social.feed

import android.graphics.drawable.AnimationDrawable
import android.view.GestureDetector
import android.view.MotionEvent
import org.greenrobot.eventbus.EventBus
import events.PostLikeEvent
import events.PostPickerArgs
import mobi.cylerix.photoweather.features.social.model.SocialPost

class PostGestureListener2(val postId: String?) : GestureDetector.SimpleOnGestureListener() {

    var holder: PostViewHolder? = null
    var liked: Boolean = false
    var position: Int = -1
    var post: SocialPost? = null

    /**
     * Returning true claims the gesture, so the detector goes on to report taps and double taps.
     */
    override fun onDown(event: MotionEvent): Boolean = true

    /**
     * If no post is set, nothing is sent, but the tap is still consumed.
     */
    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        post?.let {
            EventBus.getDefault().post(PostPickerArgs(it, position))
        }
        return true
    }

    // A double tap only likes a post once, and only when a post id is present.
    override fun onDoubleTap(event: MotionEvent): Boolean {
        // liked only turns true if a post is set and likeAnimationView's background is an
        // AnimationDrawable; otherwise a later double tap tries again.
        if (!liked && !postId.isNullOrBlank()) {
            post?.let {
                (holder?.likeAnimationView?.background as? AnimationDrawable)?.apply {
                    setVisible(true, true)
                    start()
                    liked = !liked
                    EventBus.getDefault().post(PostLikeEvent(it, liked, position))
                }
            }
        }
        return true
    }
}
