package app.dispatch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import inflation.ViewSpec

/**
 * Kind 16: makes the sticker views by type from the adapters in [payload] (type name to
 * [ViewAdapter]); a "CompoundView" is an image with a text over it.
 */
class PresenterHolder(val kind: Int) {
    /** Makes one kind of sticker view. */
    interface ViewAdapter {
        fun createView(context: Context, spec: ViewSpec, parent: ViewGroup): View
    }

    val payload: Any = LinkedHashMap<String, Any>()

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
