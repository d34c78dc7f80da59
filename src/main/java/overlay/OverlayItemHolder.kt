package overlay

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import velratra.PhotoOverlayController

/** Fades the screen's controls out while the overlay is dragged and back in when it is let go. */
class OverlayItemHolder(@JvmField val controller: PhotoOverlayController) {
    /** The fade of the activity's view with this id, or null when the screen has no such view. */
    fun animateVisibility(viewId: Int, visible: Boolean): Animator? =
        controller.activity.findViewById<View>(viewId)?.let { ObjectAnimator.ofFloat(it, View.ALPHA, if (visible) 1f else 0f) }

    companion object {
        @JvmStatic
        fun playTogether(vararg animators: Animator?) {
            AnimatorSet().apply {
                playTogether(animators.filterNotNull())
                duration = 200L
            }.start()
        }
    }
}
