package app.camera.recording

import app.binding.OverlayMode
import gesture2.PagingState
import velratra.PhotoOverlayController

/**
 * Holds two values whose meaning depends on kind. Kind 14: the overlay pager's scroll axis and the
 * overlay controller. The pasted library kinds stay aside in DispatchHolderLibraryParts.kt.
 */
class DispatchHolder(
    var kind: Int,
    var primary: Any?,
    var secondary: Any?
) {
    constructor(d1: PhotoOverlayController) : this(14, PagingState.NONE, d1)

    fun setScrollAxis(scrollAxis: PagingState) {
        primary = scrollAxis
        // Only VERTICAL touches the controller, and only when no gesture has been chosen yet. Other
        // axes leave its mode as it is.
        if (scrollAxis == PagingState.VERTICAL) {
            val d1 = secondary as PhotoOverlayController
            if (d1.state == OverlayMode.NONE) {
                d1.applyState(OverlayMode.MOVE_Y)
            }
        }
    }
}
