/*
 * Shows a horizontal slice of the temperature drawable stretched across the view, and moves the
 * slice's left edge with the temperature. init reads a starting level, decodes the bitmap and sets
 * the first slice. setTemperature moves the slice later, onSizeChanged sizes the destination, and
 * onDraw copies the slice into it.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.advanced;

import app.eventbus.index.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import mobi.cylerix.photoweather.R;

import views.BaseStyledView;

public class GradientTemperature extends BaseStyledView {
	public final float bitmapOffset;
	public final float stepWidth;

	public Bitmap bitmap;

	public Rect clipRect;
	public final Rect destRect;
	public final Paint paint;
	public int level;

	public GradientTemperature(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.clipRect = new Rect();
		this.destRect = new Rect();
		this.paint = new Paint();

		this.level = 0;
		this.bitmapOffset = 1542.85f;
		this.stepWidth = 24.17f;
	}

	@Override
	public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.GRADIENT_TEMPERATURE,
				defStyleAttr, 0);
		this.level = typedArray.getInt(0, 0);
		typedArray.recycle();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding without scaling keeps the bitmap in its own pixel size, which is the coordinate
		// space of clipRect.
		options.inScaled = false;
		this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temperature, options);

		this.clipRect = new Rect();
		this.clipRect.set((int) (this.stepWidth * this.level + this.bitmapOffset), 0, this.bitmap.getWidth(),
				this.bitmap.getHeight());

		// Widens the view by the full bitmap width over the width left after the offset. For a
		// hypothetical 3000-pixel bitmap that is 3000 / 1457.15 ≈ 2.06.
		setScaleX((float) this.bitmap.getWidth() / (this.bitmap.getWidth() - this.bitmapOffset));
		super.init(context, attrs, defStyleAttr, 0);
	}

	// Shifts the visible part of the gradient bitmap according to the temperature.
	public final void setTemperature(int value) {
		try {
			// The left edge is 1542.85 plus 24.17 per unit of value, truncated to int: 10 gives
			// 1784 and -5 gives 1421. The right edge stays at the bitmap width.
			this.clipRect.set((int) (this.bitmapOffset + this.stepWidth * value), 0, this.bitmap.getWidth(),
					this.bitmap.getHeight());
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// destRect stays empty until the first onSizeChanged.
		canvas.drawBitmap(this.bitmap, this.clipRect, this.destRect, this.paint);
	}

	@Override
	public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		this.destRect.set(0, 0, width, height);
	}
}
