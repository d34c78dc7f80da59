/*
 * Turns gestures into post actions for the mode given at construction. In mode 0 it claims the
 * first touch and turns a double tap on a post detail into a like with an animation. Every other
 * callback and mode falls back to SimpleOnGestureListener's defaults.
 */
package app.social.feed

import android.graphics.drawable.AnimationDrawable
import android.view.GestureDetector
import android.view.MotionEvent

// Gesture listener shared by several touch targets; mode selects the behaviour
class PostGestureListener(private val target: Any, private val mode: Int) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent): Boolean = when (mode) {
        // Returning true lets a touch listener that returns the detector's result keep getting the
        // later events needed to see a double tap.
        0 -> true
        else -> super.onDown(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean = when (mode) {
        else -> super.onSingleTapUp(e)
    }

    override fun onDoubleTap(e: MotionEvent): Boolean = when (mode) {
        0 -> {
            val fragment = target as PostDetailFragment
            // Only an unliked post is liked; a double tap on a liked post changes nothing but is
            // still consumed.
            if (!fragment.liked) {
                val binding = fragment.binding
                var animationDrawable: AnimationDrawable? = null
                val drawable = binding?.videoImage?.background
                // The animation runs only when the video image background is an AnimationDrawable;
                // otherwise only the like is toggled.
                if (drawable is AnimationDrawable) animationDrawable = drawable
                animationDrawable?.setVisible(true, true)
                animationDrawable?.start()
                fragment.toggleLike()
            }
            true
        }
        else -> super.onDoubleTap(e)
    }

    override fun onLongPress(e: MotionEvent) {
        when (mode) {
            else -> super.onLongPress(e)
        }
    }

    override fun onFling(
        e1: MotionEvent?, e2: MotionEvent,
        velocityX: Float, velocityY: Float,
    ): Boolean = when (mode) {
        else -> super.onFling(e1, e2, velocityX, velocityY)
    }
}
