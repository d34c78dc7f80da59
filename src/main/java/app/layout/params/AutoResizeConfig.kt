package app.layout.params

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import mobi.cylerix.photoweather.R

/**
 * AutoResizeTextView's settings from its XML attributes. The text size is the largest size tried
 * (the view's own, unless set); Int.MIN_VALUE and Int.MAX_VALUE for the sizes mean "from the view's
 * height" by minHeightPercent and maxHeightPercent. The shadow is the view's own.
 */
class AutoResizeConfig(view: TextView, context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
    var minTextSize: Float
    var textSize: Float
    val minHeightPercent: Float
    val maxHeightPercent: Float
    val heightRatio: Float
    val widthRatio: Float
    val measureTextSize: Boolean
    var typefaceName: String?
    val prefix: String
    val suffix: String
    val shadowColor = view.shadowColor
    val shadowRadius = view.shadowRadius
    val shadowDx = view.shadowDx
    val shadowDy = view.shadowDy

    init {
        val a = view.context.obtainStyledAttributes(attrs, R.styleable.AutoResizeTextView, defStyleAttr, defStyleRes)
        minTextSize = a.getDimension(R.styleable.AutoResizeTextView_autoResize_minTextSize, Int.MIN_VALUE.toFloat())
        textSize = a.getDimension(R.styleable.AutoResizeTextView_autoResize_maxTextSize, view.textSize)
        minHeightPercent = a.getFloat(R.styleable.AutoResizeTextView_autoResize_minHeightPercent, 0f)
        maxHeightPercent = a.getFloat(R.styleable.AutoResizeTextView_autoResize_maxHeightPercent, 1f)
        heightRatio = a.getFloat(R.styleable.AutoResizeTextView_autoResize_heightRatio, 0f)
        widthRatio = a.getFloat(R.styleable.AutoResizeTextView_autoResize_widthRatio, 0f)
        measureTextSize = a.getBoolean(R.styleable.AutoResizeTextView_autoResize_measureTextSize, true)
        typefaceName = a.getString(R.styleable.AutoResizeTextView_autoResize_typeface)
        prefix = a.getString(R.styleable.AutoResizeTextView_autoResize_prefix) ?: ""
        suffix = a.getString(R.styleable.AutoResizeTextView_autoResize_suffix) ?: ""
        a.recycle()
    }
}
