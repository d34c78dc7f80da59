package app.dispatch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.intro.StickerPageData
import inflation.ViewSpec

/**
 * Kind 16: makes the sticker views by type from the adapters in [payload] (type name to
 * [ViewAdapter]); a "CompoundView" is an image with a text over it. A sticker catalog page
 * holds its [StickerPageData] as [data].
 */
class PresenterHolder(val kind: Int) {
    constructor(page: StickerPageData) : this(0) {
        data = page
    }

    /** Makes one kind of sticker view. */
    interface ViewAdapter {
        fun createView(context: Context, spec: ViewSpec, parent: ViewGroup): View
    }

    var data: Any = LinkedHashMap<String, Any>()
    val payload: Any get() = data

    /** The page's item at [position]. */
    fun getItem(position: Int) = (data as StickerPageData).stickerItemDataArray[position]

    fun createView(context: Context, spec: ViewSpec, parent: ViewGroup): View {
        @Suppress("UNCHECKED_CAST")
        val adapters = payload as LinkedHashMap<String, Any>
        if (spec.type == "CompoundView") {
            return FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView((adapters.getValue("ImageView") as ViewAdapter).createView(context, spec, this))
                addView((adapters.getValue("TextView") as ViewAdapter).createView(context, spec, this))
            }
        }
        return (adapters.getValue(spec.type) as ViewAdapter).createView(context, spec, parent)
    }
}
