/*
 * Copies another AnimationDrawable's frames into an animation that plays once. When started, it
 * posts one action right away and another after the sum of the frame durations, both on the
 * Handler of the thread that built it.
 */
package badge.share

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Handler

class OneShotAnimationDrawable(source: AnimationDrawable) : AnimationDrawable() {
    var onStartAction : (() -> Unit)? = null
    var onDelayedAction : (() -> Unit)? = null
    private val handler = Handler()
    private val totalDuration: Long

    init {
        var duration: Long = 0L
        // Frames are added through super because this class's own addFrame ignores calls; three
        // frames of 100 ms each give a totalDuration of 300.
        repeat(source.numberOfFrames) { index ->
            val frameDuration = source.getDuration(index)
            duration += frameDuration
            super.addFrame(source.getFrame(index), frameDuration)
        }
        totalDuration = duration
        isOneShot = true
    }

    override fun addFrame(drawable: Drawable, duration: Int) {
        // Frames are only taken from the source drawable; later additions are ignored
    }

    override fun start() {
        onStartAction?.let { action ->
            handler.post(action::invoke)
        }
        super.start()
        onDelayedAction?.let { action ->
            handler.postDelayed(action::invoke, totalDuration)
        }
    }
}
