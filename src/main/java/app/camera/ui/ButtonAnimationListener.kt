/*
 * When an animation ends, sets whether one of two images in the camera fragment's binding can be
 * clicked. Kind 0 disables d, kind 1 disables f, kind 2 enables d, and any other kind enables f.
 */
package app.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView

class ButtonAnimationListener(fragment: CameraFragment4, kind: Int) : AnimatorListenerAdapter() {
    val fragment: CameraFragment4
    val kind: Int

    init {
        this.fragment = fragment
        this.kind = kind
    }

    override fun onAnimationEnd(animator: Animator) {
        // The binding is read when the animation ends, not at construction, so if it has been
        // cleared by then, each branch does nothing.
        val viewBinding = fragment.viewBinding
        when (kind) {
            0 -> {
                val firstImage = viewBinding?.d as ImageView?
                firstImage?.isClickable = false
            }
            1 -> {
                val secondImage = viewBinding?.f as ImageView?
                secondImage?.isClickable = false
            }
            2 -> {
                val firstImage = viewBinding?.d as ImageView?
                firstImage?.isClickable = true
            }
            else -> {
                val secondImage =
                    viewBinding?.f as ImageView?
                secondImage?.isClickable = true
            }
        }
    }
}
