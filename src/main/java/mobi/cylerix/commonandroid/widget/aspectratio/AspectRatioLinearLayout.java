/*
 * A LinearLayout that sizes itself to a width:height ratio when aspectRatioEnabled is true. XML
 * attributes set the ratio (1:1 by default), the measure mode, the enabled flag and fitToParent.
 * onMeasure passes the incoming specs, the parent and fitToParent to the AspectRatioMeasurer built
 * around this layout. It then measures with exact specs from the result, letting LinearLayout
 * arrange the children inside that box.
 */
package mobi.cylerix.commonandroid.widget.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import layout.AspectRatioHost;
import layout.AspectRatioMeasurer;
import aspect.MeasureMode;

import res.LayoutStyleables;

public class AspectRatioLinearLayout extends LinearLayout implements AspectRatioHost {
    public final AspectRatioMeasurer aspectHelper;
    public float aspectRatioHeight;
    public float aspectRatioWidth;
    public boolean aspectRatioEnabled = true;
    public MeasureMode measureMode = MeasureMode.DEFAULT;
    public boolean fitToParent = true;

    public AspectRatioLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, LayoutStyleables.aspectRatioLayout, 0, 0);
        this.aspectHelper = new AspectRatioMeasurer(this);
        this.aspectRatioWidth = typedArrayObtainStyledAttributes.getFloat(2, 1.0f);
        this.aspectRatioHeight = typedArrayObtainStyledAttributes.getFloat(1, 1.0f);
        // The int attribute indexes MeasureMode's constants directly, so only valid ordinals work;
        // when the attribute is absent, 0 picks the first constant.
        this.measureMode = MeasureMode.values()[typedArrayObtainStyledAttributes.getInt(4, 0)];
        this.aspectRatioEnabled = typedArrayObtainStyledAttributes.getBoolean(0, true);
        this.fitToParent = typedArrayObtainStyledAttributes.getBoolean(3, true);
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
        if (this.aspectRatioEnabled) {
            // getParent is cast to ViewGroup, so this branch needs either a ViewGroup parent or no
            // parent at all; any other parent type fails the cast.
            ViewGroup viewGroup = (ViewGroup) getParent();
            boolean z = this.fitToParent;
            AspectRatioMeasurer aspectRatioMeasurer = this.aspectHelper;
            aspectRatioMeasurer.measure(i, i2, viewGroup, z);
            // The float results are truncated to int, so 199.9 gives 199. They are sent as
            // EXACTLY, so LinearLayout measures its children within that fixed size.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) aspectRatioMeasurer.measuredWidth, 1073741824), View.MeasureSpec.makeMeasureSpec((int) aspectRatioMeasurer.measuredHeight, 1073741824));
        } else {
            super.onMeasure(i, i2);
        }
    }

    public void setAspectRatioEnabled(boolean z) {
        this.aspectRatioEnabled = z;
        requestLayout();
    }

    public void setAspectRatioHeight(float f) {
        this.aspectRatioHeight = f;
        if (this.aspectRatioEnabled) {
            requestLayout();
        }
    }

    public void setAspectRatioWidth(float f) {
        this.aspectRatioWidth = f;
        if (this.aspectRatioEnabled) {
            requestLayout();
        }
    }

    /**
     * Unlike the other setters, this one requests no layout, so the new mode applies at the next
     * measure pass.
     */
    public void setMeasureMode(MeasureMode mode) {
        this.measureMode = mode;
    }
}
