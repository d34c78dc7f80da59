/*
 * Handles value-animator updates, with kind choosing which views are touched on each frame. Kind 0
 * copies the animated float into the owner's ElevationDrawable and into the app bar's background
 * drawable. Kind 1 invalidates the parent view of the delegate's view. Kind 2 and any other kind
 * wait for the last frames of a Lottie animation. They then drop its listeners and either finish a
 * CapturePreviewFragment or call g() on a CameraFragment's CameraView.
 */
package app.animation

import android.animation.ValueAnimator
import android.view.View
import app.callback.CallbackAdapter
import app.camera.ui.CameraFragment
import app.camera.ui.CapturePreviewFragment
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.otaliastudios.cameraview.CameraView
import shape.ElevationDrawable
import weather.parse.StringUtils
import widget.VisibilityEvent

class AnimatorUpdateHandler(
    private val kind: Int,
    private val target: Any?,
    private val owner: Any?
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val appBarLayout = target as AppBarLayout
                // animatedValue must be a Float here, or the cast throws.
                val value = animation.animatedValue as Float
                (owner as ElevationDrawable).setElevation(value)

                val background = appBarLayout.x
                (background as? ElevationDrawable)?.setElevation(value)

                val iterator = appBarLayout.t.iterator()
                if (iterator.hasNext()) {
                    throw StringUtils.iteratorFailure(iterator)
                }
            }

            1 -> {
                (((target as CallbackAdapter).delegate as VisibilityEvent).view.parent as View)
                    .invalidate()
            }

            2 -> {
                // The check passes on every update with a fraction of 0.99 or more, so 0.995 and
                // 1.0 both run the body and it can run on more than one frame.
                if (animation.animatedFraction >= 0.99f) {
                    val lottieView = target as LottieAnimationView
                    lottieView.g.c.removeAllListeners()

                    val fragment = owner as CapturePreviewFragment
                    // An active recording, if any, is closed before the fragment is told the
                    // animation finished.
                    fragment.activeRecording?.close()
                    fragment.onAnimationFinished()
                }
            }

            else -> {
                if (animation.animatedFraction >= 0.99f) {
                    val lottieView = target as LottieAnimationView
                    lottieView.g.c.removeAllListeners()

                    // With no binding nothing happens, and cameraView must be a CameraView or the
                    // cast throws.
                    val binding = (owner as CameraFragment).binding
                    binding?.let { (it.cameraView as CameraView).g() }
                }
            }
        }
    }
}
