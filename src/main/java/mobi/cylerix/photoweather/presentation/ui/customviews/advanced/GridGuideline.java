/*
 * Draws a grid of translucent white 2-pixel lines, centred in the padded area, with column and row
 * counts taken from the XML attributes. onMeasure builds the vertex positions and the list of line
 * segments from the measured size. onDraw only walks that list, so a measure pass must come before
 * drawing.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.advanced;

import app.eventbus.index.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

public class GridGuideline extends View {
	public final Paint paint;

	public float[] points;
	public short[] indices;

	public final int columns;
	public final int rows;

	public GridGuideline(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.GRID_GUIDELINE,
				0, 0);
		this.columns = typedArray.getInt(0, 0);
		this.rows = typedArray.getInt(1, 0);
		typedArray.recycle();

		this.paint = new Paint();
		this.paint.setColor(0x89FFFFFF);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(2.0f);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// Each index pair is one segment. The vertices are centred on 0, so their x and y are
		// shifted by half the content size plus the padding.
		for (int i = 0; i < indices.length; i += 2) {
			int startVertex = indices[i];
			int endVertex = indices[i + 1];
			canvas.drawLine(
					width / 2 + points[startVertex * 3] + getPaddingLeft(),
					height / 2 + points[startVertex * 3 + 1] + getPaddingTop(),
					width / 2 + points[endVertex * 3] + getPaddingLeft(),
					height / 2 + points[endVertex * 3 + 1] + getPaddingTop(),
					paint
			);
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

		// columns and rows must be at least 1 because they divide the size below, and the vertex
		// count must stay under 32768 to fit in short indices. For 2 columns and 1 row this gives
		// 6 vertices and 14 indices, which make 7 segments.
		int vertexCount = (rows + 1) * (columns + 1);
		int indexCount = ((rows + 1) * columns + rows * (columns + 1)) * 2;

		// Integer division happens before the conversion to float, so a 201-pixel width over 2
		// columns gives 100.
		float columnWidth = width / columns;
		float rowHeight = height / rows;

		int w = (columns + 1) * 3;
		int h = rows + 1;

		// Grid vertices as (x, y, z) triples, centred on the view.
		float[] points = new float[w * h];

		int index = 0;

		for (int z = 0; z < 1; z++) {
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w/3; x++) {
					points[index] = x * columnWidth - columns / 2f * columnWidth;
					points[index+1] = y * rowHeight - rows / 2f * rowHeight;
					points[index+2] = 0*z - 0 / 2f * 0;
					index += 3;
				}
			}
		}

		this.points = points;

		int columns = this.columns;
		int rows = this.rows;

		// Pairs of vertex indices, one pair per line segment.
		short[] indices = new short[indexCount];

		int cols = columns + 1;

		int nextIndex = 0;
		short i;
		for (i = 0; i < vertexCount - 1; i++) {
			// Skips the last vertex of each row so that no segment wraps onto the next row. With 3
			// vertices per row this yields (0,1), (1,2), (3,4) and (4,5).
			if ((i + 1) % cols != 0) {
				indices[nextIndex] = i;
				indices[nextIndex + 1] = (short) (i + 1);
				nextIndex += 2;
			}
		}

		int add = cols * (rows + 1);

		for (i = 0; i < vertexCount - cols; i++) {
			// This yields the row of vertex i, and the loop bound already stops before the last
			// row. Each pair joins a vertex to the one below it, giving (0,3), (1,4) and (2,5) in
			// the example.
			if ((i % add) / cols != rows) {
				indices[nextIndex] = i;
				indices[nextIndex + 1] = (short) (i + cols);
				nextIndex += 2;
			}
		}

		// add equals vertexCount, so with a single layer this loop never runs.
		for (i = 0; i < vertexCount - add; i++) {
			indices[nextIndex] = i;
			indices[nextIndex + 1] = (short) (i + add);
			nextIndex += 2;
		}

		this.indices = indices;
	}
}
