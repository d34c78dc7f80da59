/*
 * Draws a thin horizontal line inside a gap reserved between rows of a RecyclerView.
 * getItemOffsets reserves a 56dp gap above each row, or below it when reversed. onDraw takes each
 * visible child's decorated bounds, which include that gap, and strokes a 1dp line across the
 * gap's vertical middle, inset 16dp at each end.
 */
package whatsnew.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import geometry.CropRect
import geometry.Position

class ListDividerDecoration(context: Context, private val reversed: Boolean) :
    RecyclerView.ItemDecoration() {
    /**
     * Gap height in pixels, truncated with toInt wherever an integer edge is needed; at density
     * 2.0 it is 112 px.
     */
    private val offset: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        56f,
        context.resources.displayMetrics
    )
    private val inset: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        16f,
        context.resources.displayMetrics
    )
    /**
     * Scratch objects reused for every child on every draw pass, so onDraw allocates nothing; each
     * child overwrites them before they are read.
     */
    private val bounds: Rect = Rect()
    private val lineBounds: CropRect = CropRect()
    private val linePosition: Position = Position()

    init {
        // This paint is set up but never used for drawing
        Paint(Paint.ANTI_ALIAS_FLAG).color = Color.GREEN
    }

    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            context.resources.displayMetrics
        )
        // SRC_IN keeps only the pixels the stroke covers and paints them in the filter's ARGB
        // color, so the black set above is replaced.
        colorFilter = PorterDuffColorFilter(0x33_00_00_00, PorterDuff.Mode.SRC_IN)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Not reversed puts the gap above the view; reversed puts it below. No gap is reserved
        // when getChildAdapterPosition returns 0.
        if (!reversed) {
            // getChildAdapterPosition can also return RecyclerView.NO_POSITION (-1), for example
            // for a removed child, and such a view still gets the gap.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = offset.toInt()
            }
        } else {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.bottom = offset.toInt()
            }
        }
    }

    override fun onDraw(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Starts at child 0; the child at adapter position 0 has no gap and gets no line.
        var i = 0
        val count = parent.childCount

        while (i < count) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == 0) {
                i++
                continue
            }

            this.bounds.also {
                // Fills bounds with the child's rect grown by its decoration offsets and margins,
                // so the reserved gap lies inside it.
                parent.getDecoratedBoundsWithMargins(child, it)
            }

            val dividerBounds = lineBounds

            if (!reversed) {
                // The strip starts at the decorated top and is offset tall: a top of 300 with an
                // offset of 112 gives 300 to 412.
                val bottom = bounds.top + offset.toInt()
                val right = bounds.right
                val top = bounds.top
                val left = bounds.left
                // The last two arguments are the strip's width and height, not its right and
                // bottom edges.
                dividerBounds.set(
                    left.toFloat(),
                    top.toFloat(),
                    (right - left).toFloat(),
                    (bottom - top).toFloat()
                )
            } else {
                val top = bounds.bottom - offset
                val right = bounds.right
                val bottom = bounds.bottom
                val left = bounds.left
                dividerBounds.set(
                    left.toFloat(),
                    top.toFloat(),
                    (right - left).toFloat(),
                    (bottom - top).toFloat()
                )
            }

            val linePosition: Position = linePosition.apply {
                x = dividerBounds.left + dividerBounds.width / 2f
                y = dividerBounds.top + dividerBounds.height / 2f
            }

            // A 1080 px wide row with a 32 px inset gets a line from x 32 to 1048; for the strip
            // from 300 to 412, y is 356.
            canvas.drawLine(
                dividerBounds.left + inset,
                linePosition.y,
                dividerBounds.width + dividerBounds.left - inset,
                linePosition.y,
                linePaint
            )
            i++
        }
    }

    companion object
}
