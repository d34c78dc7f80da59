package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.dispatch.PresenterHolder
import inflation.ViewSpec

/** An image sticker; WidgetController sizes it and loads its source. [scaleType] is an ImageView.ScaleType ordinal. */
class ImageViewAdapter(private val scaleType: Int) : PresenterHolder.ViewAdapter {
    override fun createView(context: Context, spec: ViewSpec, parent: ViewGroup): View =
        ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            scaleType = ImageView.ScaleType.values()[this@ImageViewAdapter.scaleType]
        }
}
