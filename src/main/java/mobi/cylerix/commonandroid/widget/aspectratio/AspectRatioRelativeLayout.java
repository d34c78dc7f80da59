/*
 * Provides a RelativeLayout that, while enabled, forces itself to a fixed aspect ratio. The ratio,
 * the enabled flag, the measure mode and the parent-height bound are read from the
 * AspectRatioLayout styleable at construction, and the setters can change them later. On each
 * measure pass the view hands its specs and parent to the shared helper. It then measures itself
 * as a RelativeLayout with exact specs built from the helper's result.
 */
package mobi.cylerix.commonandroid.widget.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import mobi.cylerix.commonandroid.R;

public class AspectRatioRelativeLayout extends RelativeLayout implements AspectRatioLayout {

    private final AspectRatioLayoutHelper helper;
    /**
     * Both ratio components default to 1, a square, when the attributes are absent.
     */
    private float aspectRatioWidth;
    private float aspectRatioHeight;
    private boolean aspectRatioEnabled;
    private MeasureMode measureMode = MeasureMode.DEFAULT;
    /**
     * When true, the helper shrinks the width instead of letting the derived height exceed the
     * available height.
     */
    private boolean boundedOfParentHeight = true;

    public AspectRatioRelativeLayout(Context context) {
        super(context);
        // Every constructor creates the helper before onCreate, so onMeasure can always rely on
        // it.
        helper = new AspectRatioLayoutHelper(this);
        onCreate(context, null, 0, 0);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new AspectRatioLayoutHelper(this);
        onCreate(context, attrs, 0, 0);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new AspectRatioLayoutHelper(this);
        onCreate(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        helper = new AspectRatioLayoutHelper(this);
        onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shared by all constructors; the styled values set here replace the field initialisers. The
     * measure-mode attribute is used as an index into MeasureMode.values(), so an integer outside
     * that range throws. The TypedArray is recycled only after every value has been read.
     */
    private void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout, defStyleAttr, defStyleRes);
        aspectRatioWidth = typedArray.getFloat(R.styleable.AspectRatioLayout_AspectRatioLayout_aspectRatioWidth, 1);
        aspectRatioHeight = typedArray.getFloat(R.styleable.AspectRatioLayout_AspectRatioLayout_aspectRatioHeight, 1);
        aspectRatioEnabled = typedArray.getBoolean(R.styleable.AspectRatioLayout_AspectRatioLayout_aspectRatioEnabled, true);
        measureMode = MeasureMode.values()[typedArray.getInt(R.styleable.AspectRatioLayout_AspectRatioLayout_measureMode, 0)];
        boundedOfParentHeight = typedArray.getBoolean(R.styleable.AspectRatioLayout_AspectRatioLayout_boundedOfParentHeight, true);

        typedArray.recycle();
    }

    @Override
    public float getAspectRatioHeight() {
        return aspectRatioHeight;
    }

    @Override
    public float getAspectRatioWidth() {
        return aspectRatioWidth;
    }

    @Override
    public MeasureMode getMeasureMode() {
        return measureMode;
    }

    @Override
    public boolean isAspectRatioEnabled() {
        return aspectRatioEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatioEnabled == true) {
            // The parent only matters in PARENT mode, where the helper reads the parent's size. A
            // parent that is not a ViewGroup is passed as null.
            helper.adjust(widthMeasureSpec, heightMeasureSpec, getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null, boundedOfParentHeight);
            // Exact specs make RelativeLayout size itself to the computed box and lay out its
            // children within it. The doubles are truncated, so 355.6 becomes 355.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) helper.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) helper.getHeight(), MeasureSpec.EXACTLY));
        } else {
            // While disabled, the view is measured as a plain RelativeLayout.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Stores both components before a single layout request. No request is made while the ratio is
     * disabled, because the ratio would not change the size then.
     */
    @Override
    public void setAspectRatio(float aspectRatioWidth, float aspectRatioHeight) {
        this.aspectRatioWidth = aspectRatioWidth;
        this.aspectRatioHeight = aspectRatioHeight;
        if (aspectRatioEnabled) {
            requestLayout();
        }
    }

    /**
     * Always requests layout, because toggling switches between the helper's size and
     * RelativeLayout's own measurement.
     */
    @Override
    public void setAspectRatioEnabled(boolean isEnabled) {
        aspectRatioEnabled = isEnabled;
        requestLayout();
    }

    @Override
    public void setAspectRatioHeight(float aspectRatioHeight) {
        this.aspectRatioHeight = aspectRatioHeight;
        if (aspectRatioEnabled) {
            requestLayout();
        }
    }

    @Override
    public void setAspectRatioWidth(float aspectRatioWidth) {
        this.aspectRatioWidth = aspectRatioWidth;
        if (aspectRatioEnabled) {
            requestLayout();
        }
    }

    /**
     * Stores the mode without requesting layout, so it only applies at the next measure pass that
     * something else triggers.
     */
    @Override
    public void setMeasureMode(MeasureMode measureMode) {
        this.measureMode = measureMode;
    }
}
