package mobi.cylerix.photoweather.presentation.ui.customviews.advanced;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A skin's triangle (Morning2): a filled triangle over the view's bounds, its apex at the top centre.
 */
public class TriangleShape extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public TriangleShape(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		path.moveTo(getWidth() / 2f, 0);
		path.lineTo(getWidth(), getHeight());
		path.lineTo(0, getHeight());
		path.close();
		canvas.drawPath(path, paint);
	}
}
