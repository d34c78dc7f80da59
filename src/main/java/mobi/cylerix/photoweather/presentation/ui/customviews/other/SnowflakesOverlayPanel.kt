/*
 * Draws one snowflake bitmap eighteen times, at fixed spots and sizes over the view. onMeasure
 * rebuilds the spots from the measured size. onAttachedToWindow decodes the bitmap and
 * onDetachedFromWindow recycles it. onDraw paints each spot only while the bitmap is loaded.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.other

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import badge.share.SnowflakeData

import java.util.ArrayList

import kotlin.math.min

import mobi.cylerix.photoweather.R

class SnowflakesOverlayPanel(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    private var overlayBitmap: Bitmap? = null
    private val snowflakes = ArrayList<SnowflakeData>()

    /**
     * Scales the base rectangle, then shifts it by fractions of the measured size. Example: base
     * 49.4 by 56 at scale 0.6 is 29.6 by 33.6; with offsets 0.5 and -0.02 in a 1000 by 800 view,
     * it is moved by 500 and -16, so it pokes above the top edge.
     */
    private fun createSnowflake(rect: RectF, scale: Float, offsetLeft: Float, offsetTop: Float, alpha: Int) : SnowflakeData {
        val tmpRect = RectF()
        val matrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate(measuredWidth * offsetLeft, measuredHeight * offsetTop)
        }
        matrix.mapRect(tmpRect, rect)
        val paint = Paint().apply {
            this.alpha = alpha
        }
        return SnowflakeData(tmpRect, paint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // If decoding fails the bitmap stays null and onDraw draws nothing.
        try {
            overlayBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.snowflakes_overlay)
        } catch (ex: Exception) {
            ex.printStackTrace()
            overlayBitmap = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Nulling after recycle stops onDraw from touching the freed pixels.
        overlayBitmap?.recycle()
        overlayBitmap = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (overlayBitmap == null)
            return

        for (snowflake in snowflakes) {
            // A null source rectangle draws the whole bitmap, stretched into each snowflake's
            // bounds.
            canvas.drawBitmap(overlayBitmap!!, null, snowflake.bounds, snowflake.paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Clearing first keeps repeated measure passes from piling up snowflakes.
        snowflakes.clear()

        val bounds = RectF()
        // The size follows the shorter side. Example: in a 1000 by 800 view the height is 56 and
        // the width 49.4.
        val height: Float = 0.07f * min(measuredWidth, measuredHeight)
        val width: Float = 0.882f * height
        bounds.right = width
        bounds.bottom = height

        // Offsets are fractions of the measured width and height, and values below 0 or near 1
        // place flakes partly off the edges. Alpha 255 is opaque and 150 partly see-through.
        snowflakes.add(createSnowflake(bounds, 1f, -0.005f, 0.81f, 255))
        snowflakes.add(createSnowflake(bounds, 0.6f, 0f, 0.01f, 150))
        snowflakes.add(createSnowflake(bounds, 1f, 0.11f, 0.42f, 150))
        snowflakes.add(createSnowflake(bounds, 0.6f, 0.2f, 0.88f, 150))
        snowflakes.add(createSnowflake(bounds, 1f, 0.25f, 0.13f, 255))
        snowflakes.add(createSnowflake(bounds, 1f, 0.27f, 0.61f, 255))
        snowflakes.add(createSnowflake(bounds, 0.6f, 0.4f, 0.36f, 150))
        snowflakes.add(createSnowflake(bounds, 0.6f, 0.5f, -0.02f, 255))
        snowflakes.add(createSnowflake(bounds, 0.6f, 0.52f, 0.65f, 150))
        snowflakes.add(createSnowflake(bounds, 1f, 0.62f, 0.16f, 255))
        snowflakes.add(createSnowflake(bounds, 0.6f, 0.7f, 0.48f, 255))
        snowflakes.add(createSnowflake(bounds, 1f, 0.72f, 0.82f, 150))
        snowflakes.add(createSnowflake(bounds, 1f, 0.78f, 0.04f, 150))
        snowflakes.add(createSnowflake(bounds, 1f, 0.87f, 0.68f, 255))
        snowflakes.add(createSnowflake(bounds, 0.6f, 0.89f, 0.29f, 150))
        snowflakes.add(createSnowflake(bounds, 0.6f, 0.96f, 0.9f, 255))
        snowflakes.add(createSnowflake(bounds, 0.8f, 0.97f, 0.03f, 255))
        snowflakes.add(createSnowflake(bounds, 0.6f, 0.98f, 0.5f, 255))
    }
}
