/*
 * Observer callback for EditorFragment in which kind fixes both the type the value is cast to and
 * what gets updated. Kind 0 ignores the value and refreshes premium state, 1 expects an AdState, 2
 * a ZoomState, and any other kind a Float alpha.
 */
package app.camera.ui

import android.widget.FrameLayout
import android.widget.ProgressBar
import app.ads.AdLoadResult
import app.ads.AdState
import velratra.PhotoOverlayController
import zoom.ZoomState

class StateObserver(
    val owner: EditorFragment,
    val kind: Int,
) : Function1<Any, Unit> {

    override fun invoke(any: Any) {
        val fragment = owner
        when (kind) {
            0 -> {
                fragment.updatePremiumState()
            }
            1 -> {
                val ad = any as AdState
                // Only LOADING shows the loading frame and progress bar, since 0 is View.VISIBLE.
                // Every other state hides them through hideLoading.
                if (ad == AdLoadResult.LOADING) {
                    fragment.binding?.let { (it.loadingFrame as FrameLayout).setVisibility(0) }
                    fragment.binding?.let { (it.progressBar as ProgressBar).setVisibility(0) }
                } else {
                    fragment.hideLoading()
                }
            }
            2 -> {
                val state = any as ZoomState
                PhotoOverlayController.setShapeSchema(fragment.overlayManager.currentView, state)
            }
            else -> {
                val alpha = any as Float
                // With no current overlay view the alpha is dropped. invalidate redraws the view
                // with the new value.
                fragment.overlayManager.currentView?.let { photoOverlay ->
                    photoOverlay.alpha = alpha
                    photoOverlay.invalidate()
                }
            }
        }
    }
}
