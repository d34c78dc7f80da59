/*
 * Renders text in white at a 128-pixel size onto a transparent ARGB_8888 bitmap. The bitmap is
 * sized to the text's measured width and font height, at least 1 pixel each way.
 */
package app.dialogs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/** Draws a sticker's text (an emoji) into a bitmap that fits it. */
object ShapeSchemaProvider {
    fun createBitmap(text: String, typeface: Typeface?): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.typeface = typeface
            textSize = 128f
            color = Color.WHITE
        }
        val width = Math.max(1, Math.ceil(paint.measureText(text).toDouble()).toInt())
        val metrics = paint.fontMetrics
        val height = Math.max(1, Math.ceil((metrics.descent - metrics.ascent).toDouble()).toInt())
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            // Drawing at y = -ascent puts the ascent line on the top edge. For example, an ascent
            // of -116 and a descent of 30 give a bitmap 146 pixels high with the baseline at 116.
            Canvas(it).drawText(text, 0f, -metrics.ascent, paint)
        }
    }
}
