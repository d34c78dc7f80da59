package app.social.feed

import android.graphics.drawable.AnimationDrawable
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView
import com.github.clans.fab.FloatingActionButton
import gesture.GestureType
import gesture.TouchGestureState
import mobi.cylerix.photoweather.R
import widget.FabLabel
import zoom.ImageZoomAttacher

// Gesture listener shared by several touch targets; mode selects the behaviour
class PostGestureListener(private val target: Any, private val mode: Int) :
    GestureDetector.SimpleOnGestureListener() {

    /**
     * Returning true in mode 0 keeps the rest of the gesture coming to this detector, so double
     * taps are seen.
     */
    override fun onDown(e: MotionEvent): Boolean = when (mode) {
        0 -> true
        // Modes 3 and 4 notify the label and fab on down and again on single tap up; mode 4
        // targets the label and reaches the fab through it.
        3 -> {
            val fab = target as FloatingActionButton
            (fab.getTag(R.id.fab_label) as FabLabel?)?.onActionDown()
            fab.h()
            super.onDown(e)
        }
        4 -> {
            val label = target as FabLabel
            label.onActionDown()
            label.fab?.h()
            super.onDown(e)
        }
        else -> super.onDown(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean = when (mode) {
        3 -> {
            val fab = target as FloatingActionButton
            (fab.getTag(R.id.fab_label) as FabLabel?)?.onActionUp()
            fab.i()
            super.onSingleTapUp(e)
        }
        4 -> {
            val label = target as FabLabel
            label.onActionUp()
            label.fab?.i()
            super.onSingleTapUp(e)
        }
        // Mode 5 records the gesture type in the shared state and marks it handled.
        5 -> {
            val state = target as TouchGestureState
            state.handled = true
            state.type = GestureType.TAP
            true
        }
        else -> super.onSingleTapUp(e)
    }

    override fun onDoubleTap(e: MotionEvent): Boolean = when (mode) {
        0 -> {
            val fragment = target as PostDetailFragment
            // Double tap only likes; an already liked post is left as is, but the tap is still
            // consumed.
            if (!fragment.liked) {
                val binding = fragment.binding
                var animationDrawable: AnimationDrawable? = null
                // Plays only when the background is an AnimationDrawable; setVisible(true, true)
                // restarts it from the first frame.
                val drawable = (binding?.likeAnimationView as ImageView?)?.background
                if (drawable is AnimationDrawable) animationDrawable = drawable
                animationDrawable?.setVisible(true, true)
                animationDrawable?.start()
                fragment.toggleLike()
            }
            true
        }
        1 -> {
            e.x
            target as com.bumptech.glide.load.data.l_2
            e.y
            true
        }
        else -> super.onDoubleTap(e)
    }

    override fun onLongPress(e: MotionEvent) {
        when (mode) {
            2 -> {
                val attacher = target as ImageZoomAttacher
                // Forwards to the attacher's long click listener with its image view, when one is
                // set.
                attacher.longClickListener?.onLongClick(attacher.imageView)
            }
            5 -> {
                val state = target as TouchGestureState
                state.handled = true
                state.type = GestureType.LONG_TAP
            }
            else -> super.onLongPress(e)
        }
    }

    override fun onFling(
        e1: MotionEvent?, e2: MotionEvent,
        velocityX: Float, velocityY: Float,
    ): Boolean = when (mode) {
        2 -> {
            target as ImageZoomAttacher
            // Fling is never consumed in mode 2.
            false
        }
        else -> super.onFling(e1, e2, velocityX, velocityY)
    }
}
