package app.camera.ui

import androidx.lifecycle.Observer

/** Refreshes the overlay pager or rebinds the cameras when the observed value changes. */
class OverlayObserver(
    val owner: CameraFragment5,
    val caseIndex: Int,
) : Observer<Any> {
    override fun onChanged(value: Any) {
        // Index 0 only refreshes the pager; every other index rebinds the cameras.
        when (caseIndex) {
            0 -> owner.overlayManager.pagerAdapter.bindAllViews()
            else -> owner.rebindCameras()
        }
    }
}
