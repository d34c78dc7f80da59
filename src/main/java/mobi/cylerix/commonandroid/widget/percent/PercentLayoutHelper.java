/*
 * Scales a width and height by a PercentLayout's fractions. The base size comes from the measure
 * specs or, in PARENT mode, from the parent's measured size. The owning layout calls adjust and
 * then reads the results; each call replaces them.
 */
package mobi.cylerix.commonandroid.widget.percent;

import android.view.View;
import android.view.ViewGroup;

@Deprecated
public class PercentLayoutHelper {

    private final PercentLayout percentLayout;
    private double width;
    private double height;

    public PercentLayoutHelper(PercentLayout percentLayout) {
        this.percentLayout = percentLayout;
    }

    /**
     * Each axis is multiplied on its own: an 800 × 600 base at fractions 0.5 and 1 gives 400 ×
     * 600. A fraction above 1 makes the result larger than the base.
     */
    public void adjust(int widthMeasureSpec, int heightMeasureSpec, ViewGroup parent) {
        int widthSize;
        int heightSize;

        switch (percentLayout.getMeasureMode()) {
            case DEFAULT:
                widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

                width = widthSize * percentLayout.getPercentWidth();
                height = heightSize * percentLayout.getPercentHeight();
                break;
            case PARENT:
                // Uses the parent's last measured size, so the parent must be non-null and already
                // measured.
                widthSize = parent.getMeasuredWidth();
                heightSize = parent.getMeasuredHeight();

                width = widthSize * percentLayout.getPercentWidth();
                height = heightSize * percentLayout.getPercentHeight();
                break;
            // Any other mode uses the same spec-based calculation as DEFAULT.
            default:
                widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

                width = widthSize * percentLayout.getPercentWidth();
                height = heightSize * percentLayout.getPercentHeight();
        }
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }
}
