/*
 * Finishes an aspect-ratio change once the fade-out of the overlay pager ends. caseIndex picks the
 * fragment type and the shape of value. Where the fragment has a camera or preview view, the new
 * dimension ratio is applied to it. The overlay manager then reloads the current skin set for that
 * ratio, and the pager fades back to full opacity over the same duration. value must be a String
 * for cases 0 and 1 and an AspectRatio otherwise, or the cast throws ClassCastException.
 */
package app.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import androidx.constraintlayout.widget.ConstraintLayout
import java.io.Serializable
import app.binding.AspectRatio

/** When the animation ends, applies the selected aspect ratio to the preview and overlays, then fades the overlay pager back in. */
class FadeInAnimatorListener(
    val owner: BaseCameraFragment,
    val value: Serializable,
    val duration: Long,
    val caseIndex: Int,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (caseIndex) {
            0 -> {
                val fragment = owner as CameraFragment5
                // Skips all work if the fragment's view is gone by the time the animation ends, so
                // no binding or layout is touched after the view is torn down.
                if (fragment.view != null) {
                    val dimensionRatio = value as String
                    fragment.binding?.let { binding ->
                        binding.previewView?.let { view ->
                            val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.dimensionRatio = dimensionRatio
                            // Reassigning the params, rather than only changing the field, makes
                            // the view request a new layout so that a ratio such as 3:4 takes
                            // effect.
                            view.layoutParams = layoutParams
                        }
                    }
                    fragment.overlayManager.loadSkinSet(
                        fragment.cameraState.skinSetName.d(),
                        dimensionRatio,
                    )
                    val viewPager = fragment.binding?.viewPager
                    // Starts from the pager's current alpha rather than 0, so a partly faded pager
                    // brightens without a jump; if the pager is null the start value falls back to
                    // 0.
                    ObjectAnimator
                        .ofFloat(viewPager, "alpha", viewPager?.alpha ?: 0f, 1f)
                        .apply {
                            // The label is needed because inside apply a bare duration names the
                            // animator's own property.
                            duration = this@FadeInAnimatorListener.duration
                            start()
                        }
                }
            }

            1 -> {
                val fragment = owner as CameraFragment
                if (fragment.view != null) {
                    val dimensionRatio = value as String
                    fragment.binding?.let { binding ->
                        val cameraView = binding.cameraView
                        val layoutParams = cameraView.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.dimensionRatio = dimensionRatio
                        cameraView.layoutParams = layoutParams
                        // The size computed from the ratio is set as both the picture size and the
                        // preview stream size, so capture and preview use the same size.
                        val optimalSize =
                            o3.f_2.a(
                                Da.f_2(0),
                                o3.f_2.b(Da.a_2.c(dimensionRatio), 0.1f),
                            )
                        cameraView.setPictureSize(optimalSize)
                        cameraView.setPreviewStreamSize(optimalSize)
                    }
                    fragment.overlayManager.loadSkinSet(
                        fragment.cameraState.skinSetName.d(),
                        dimensionRatio,
                    )
                    fragment.binding?.viewPager?.let { viewPager ->
                        ObjectAnimator
                            .ofFloat(viewPager, "alpha", viewPager.alpha, 1f)
                            .apply {
                                duration = this@FadeInAnimatorListener.duration
                                start()
                            }
                    }
                }
            }

            else -> {
                val fragment = owner as EditorFragment
                fragment.overlayManager.loadSkinSet(
                    fragment.cameraState.skinSetName.d(),
                    (value as AspectRatio).getDimensionRatio(),
                )
                val viewPager = fragment.binding?.viewPager
                ObjectAnimator
                    .ofFloat(viewPager, "alpha", viewPager?.alpha ?: 0f, 1f)
                    .apply {
                        duration = this@FadeInAnimatorListener.duration
                        start()
                    }
            }
        }
    }
}
