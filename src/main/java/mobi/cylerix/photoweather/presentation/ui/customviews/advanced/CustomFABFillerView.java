/*
 * Draws a dark grey shape that fills the view except for a rounded notch cut into its top edge.
 * The outline is rebuilt only in onSizeChanged and kept in path, so onDraw just paints the cached
 * path on each frame.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.advanced;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import mobi.cylerix.photoweather.R;

public class CustomFABFillerView extends View {
    public final Paint paint;
    public final Path path;
    public CustomFABFillerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.path = new Path();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setAntiAlias(true);
        this.paint.setColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(this.path, this.paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fills the area below a curved notch that dips down around the horizontal centre.
        float _w = (float)w / 8.0f;
        float _h = (float)h / 10.0f;
        this.path.reset();
        this.path.moveTo(0.0f, 0.0f);
        this.path.cubicTo(0.25f * _w, 0.0f, 0.5f * _w, _h / 2.0f, 0.5f * _w, _h);
        this.path.cubicTo(0.5f * _w, 6.0f * _h, 2.5f * _w, 7.75f * _h, 4.0f * _w, 7.75f * _h);
        this.path.cubicTo(5.5f * _w, 7.75f * _h, 7.5f * _w, 6.0f * _h, 7.5f * _w, _h);
        this.path.cubicTo(7.5f * _w , _h / 2.0f, 7.75f * _w, 0.0f, w, 0.0f);
        this.path.lineTo((float)w, (float)h);
        this.path.lineTo(0.0f, (float)h);
        this.path.close();
    }
}
