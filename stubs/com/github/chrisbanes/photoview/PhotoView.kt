// Stand-in for Chris Banes' PhotoView (com.github.chrisbanes:PhotoView, not served): an ImageView that
// reports where its picture is drawn. No pinch zoom: the picture stays as its scale type places it.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** Told the picture's drawn rectangle each time it changes. */
fun interface OnMatrixChangedListener {
    fun onMatrixChanged(rect: RectF)
}

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var matrixChangeListener: OnMatrixChangedListener? = null

    /** The drawable's bounds as drawn in this view (empty without a drawable). */
    val displayRect: RectF
        get() {
            val d = drawable ?: return RectF()
            val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
            imageMatrix.mapRect(rect)
            rect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
            return rect
        }

    fun setOnMatrixChangeListener(listener: OnMatrixChangedListener?) {
        matrixChangeListener = listener
    }

    private fun notifyMatrix() {
        if (drawable != null) matrixChangeListener?.onMatrixChanged(displayRect)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        notifyMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        if (changed) notifyMatrix()
        return changed
    }
}
