/*
 * Before each touch event it writes the row's holder, post, position and liked flag into the
 * adapter's shared gesture listener. It then feeds the event to the detector and returns the
 * detector's result, so the listener's callbacks act on the touched row.
 */
package app.social.feed

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref
import mobi.cylerix.photoweather.features.social.model.SocialPost

// ── Hands the touched post to the adapter's gesture listener ──────────────
class PostTouchListener(
    private val owner: SocialFeedAdapter,
    private val holder: PostViewHolder,
    private val post: SocialPost,
    private val position: Int,
    private val touchRef: Ref.BooleanRef,
    private val gestureDetector: GestureDetector
) : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        owner.gestureListener?.apply {
            this.holder = this@PostTouchListener.holder
            this.post = this@PostTouchListener.post
            this.position = this@PostTouchListener.position
            // touchRef is read on every event, so changes made to it elsewhere are picked up.
            this.liked = touchRef.element
        }
        return gestureDetector.onTouchEvent(event)
    }
}
