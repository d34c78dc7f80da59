/*
 * A FrameLayout that can force its size to a width:height ratio. The constructor reads the ratio,
 * the measure mode, the enabled flag and the crop flag from XML. When enabled, onMeasure hands the
 * incoming specs, the parent and the crop flag to an AspectRatioMeasurer built with this layout as
 * its host. It then measures with exact sizes taken from the measurer's result.
 */
package mobi.cylerix.commonandroid.widget.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import layout.AspectRatioHost;
import layout.AspectRatioMeasurer;
import aspect.MeasureMode;

import res.LayoutStyleables;

public class AspectRatioFrameLayout extends FrameLayout implements AspectRatioHost {
    public MeasureMode measureMode = MeasureMode.DEFAULT;
    public final AspectRatioMeasurer measurer;
    public float aspectRatioHeight;
    public float aspectRatioWidth;
    public boolean enabled = true;
    public boolean cropVertically = true;

    public AspectRatioFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, LayoutStyleables.aspectRatioLayout, 0, 0);
        this.measurer = new AspectRatioMeasurer(this);
        this.aspectRatioWidth = typedArrayObtainStyledAttributes.getFloat(2, 1.0f);
        this.aspectRatioHeight = typedArrayObtainStyledAttributes.getFloat(1, 1.0f);
        // The stored int is used as an index into MeasureMode's constants, so it must be a valid
        // ordinal; the default 0 selects the first one.
        this.measureMode = MeasureMode.values()[typedArrayObtainStyledAttributes.getInt(4, 0)];
        this.enabled = typedArrayObtainStyledAttributes.getBoolean(0, true);
        this.cropVertically = typedArrayObtainStyledAttributes.getBoolean(3, true);
        typedArrayObtainStyledAttributes.recycle();
    }

    @Override
    public float getAspectRatioHeight() {
        return this.aspectRatioHeight;
    }

    @Override
    public float getAspectRatioWidth() {
        return this.aspectRatioWidth;
    }

    @Override
    public MeasureMode getMeasureMode() {
        return this.measureMode;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        if (this.enabled) {
            this.measurer.measure(i, i2, (ViewGroup) getParent(), this.cropVertically);
            // Both sizes are cast from float, so fractions are dropped: 333.7 becomes 333. The
            // EXACTLY specs then fix this layout's own size to that box.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) this.measurer.measuredWidth, 1073741824), View.MeasureSpec.makeMeasureSpec((int) this.measurer.measuredHeight, 1073741824));
        } else {
            super.onMeasure(i, i2);
        }
    }

    /**
     * Always requests layout, because toggling changes which onMeasure branch runs. The ratio
     * setters request layout only when enabled, and setMeasureMode requests none, so a new mode
     * waits for the next measure pass.
     */
    public void setAspectRatioEnabled(boolean z) {
        this.enabled = z;
        requestLayout();
    }

    public void setAspectRatioHeight(float f) {
        this.aspectRatioHeight = f;
        if (this.enabled) {
            requestLayout();
        }
    }

    public void setAspectRatioWidth(float f) {
        this.aspectRatioWidth = f;
        if (this.enabled) {
            requestLayout();
        }
    }

    public void setMeasureMode(MeasureMode mode) {
        this.measureMode = mode;
    }
}
