package app.camera.recording

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R
import app.binding.OverlayMode
import app.sticker.StickerCatalogLoader
import gesture2.PagingState
import velratra.PhotoOverlayController

/**
 * Holds two values whose meaning depends on kind. Kind 14: the overlay pager's scroll axis and the
 * overlay controller. Kind 5: a context and the sticker catalog's three page loaders. Kind 1: the tool list's view
 * binding, its root and its grid (ToolSelectionFragment). The pasted library kinds stay aside in DispatchHolderLibraryParts.kt.
 */
class DispatchHolder(
    var kind: Int,
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?
) {
    constructor(controller: PhotoOverlayController) : this(14, PagingState.NONE, controller)

    constructor(context: Context, kind: Int) : this(kind, context, null) {
        secondary = listOf(StickerCatalogLoader(this, 0), StickerCatalogLoader(this, 1), StickerCatalogLoader(this, 2))
    }

    fun setScrollAxis(scrollAxis: PagingState) {
        primary = scrollAxis
        // Only VERTICAL touches the controller, and only when no gesture has been chosen yet. Other
        // axes leave its mode as it is.
        if (scrollAxis == PagingState.VERTICAL) {
            val controller = secondary as PhotoOverlayController
            if (controller.state == OverlayMode.NONE) {
                controller.applyState(OverlayMode.MOVE_Y)
            }
        }
    }

    companion object {
        /** The tool list's layout: its root and its grid. */
        @JvmStatic
        fun inflateLayout(inflater: LayoutInflater, parent: ViewGroup?): DispatchHolder {
            val root = inflater.inflate(R.layout.fragment_tool_selection, parent, false) as FrameLayout
            return DispatchHolder(1, root, root.findViewById<RecyclerView>(R.id.recyclerView))
        }
    }
}
