/*
 * Computes a width and height for an AspectRatioLayout, keeping that layout's aspect ratio. The
 * base size comes from the incoming measure specs or, in PARENT mode, from the parent's current
 * size. The owning view calls adjust during its measure pass and then reads getWidth and
 * getHeight, so the stored pair only means something after adjust has run. Each call overwrites
 * it.
 */
package mobi.cylerix.commonandroid.widget.aspectratio;

import android.view.View;
import android.view.ViewGroup;

public class AspectRatioLayoutHelper {

    /**
     * The layout whose ratio and measure mode are read again on every adjust call.
     */
    private final AspectRatioLayout aspectRatioLayout;
    private double width;
    private double height;

    public AspectRatioLayoutHelper(AspectRatioLayout aspectRatioLayout) {
        this.aspectRatioLayout = aspectRatioLayout;
    }

    /**
     * Starts from the available width and derives the height as width × ratioHeight / ratioWidth.
     * For example, 400 px wide at 16:9 gives 225. When bounded and that height exceeds the
     * available height, say 200, the height becomes 200 and the width becomes 200 × 16 / 9 ≈
     * 355.6. The ratio values are floats, so a zero ratio width gives infinity or NaN rather than
     * an exception.
     */
    public void adjust(int widthMeasureSpec, int heightMeasureSpec, ViewGroup parent, boolean boundedOfParentHeight) {
        int widthSize;
        int heightSize;

        switch (aspectRatioLayout.getMeasureMode()) {
            case DEFAULT:
                widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

                width = widthSize;
                height = widthSize * aspectRatioLayout.getAspectRatioHeight() / aspectRatioLayout.getAspectRatioWidth();

                // don't let the height go over its parent
                if (boundedOfParentHeight && height > heightSize) {
                    height = heightSize;
                    width = heightSize * aspectRatioLayout.getAspectRatioWidth() / aspectRatioLayout.getAspectRatioHeight();
                }
                break;
            case PARENT:
                // Reads the parent's laid-out size instead of the specs, so the parent has to be
                // non-null in this mode.
                widthSize = parent.getWidth();
                heightSize = parent.getHeight();

                width = widthSize;
                height = widthSize * aspectRatioLayout.getAspectRatioHeight() / aspectRatioLayout.getAspectRatioWidth();

                // don't let the height go over its parent
                if (boundedOfParentHeight && height > heightSize) {
                    height = heightSize;
                    width = heightSize * aspectRatioLayout.getAspectRatioWidth() / aspectRatioLayout.getAspectRatioHeight();
                }
                break;
            // Any other mode uses the same spec-based calculation as DEFAULT.
            default:
                widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

                width = widthSize;
                height = widthSize * aspectRatioLayout.getAspectRatioHeight() / aspectRatioLayout.getAspectRatioWidth();

                // don't let the height go over its parent
                if (boundedOfParentHeight && height > heightSize) {
                    height = heightSize;
                    width = heightSize * aspectRatioLayout.getAspectRatioWidth() / aspectRatioLayout.getAspectRatioHeight();
                }
        }
    }

    /**
     * The value is unrounded; callers cast it to int, which truncates.
     */
    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }
}
