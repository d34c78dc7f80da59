/*
 * Provides a LinearLayout that, while enabled, sizes itself to fractions of the width and height
 * taken from its measure specs or from its parent. The fractions, the enabled flag and the measure
 * mode are read from the PercentLayout styleable when the view is built, and the setters can
 * change them afterwards. On each measure pass the shared helper scales the base size, the result
 * is set as the measured dimension, and each child is then measured exactly against it.
 */
package mobi.cylerix.commonandroid.widget.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import mobi.cylerix.commonandroid.R;

@Deprecated
public class PercentLinearLayout extends LinearLayout implements PercentLayout {

    private final PercentLayoutHelper helper;
    /**
     * Fraction of the base width, where 1 keeps it unchanged. This is also the default when the
     * attribute is missing.
     */
    private float percentWidth;
    private float percentHeight;
    private boolean percentEnabled;
    private MeasureMode measureMode = MeasureMode.DEFAULT;

    public PercentLinearLayout(Context context) {
        super(context);
        // Each constructor builds the helper first so that onCreate and later measure passes can
        // use it.
        helper = new PercentLayoutHelper(this);
        onCreate(context, null, 0, 0);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new PercentLayoutHelper(this);
        onCreate(context, attrs, 0, 0);
    }

    @SuppressWarnings("ResourceType")
    public PercentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new PercentLayoutHelper(this);
        onCreate(context, attrs, defStyleAttr, 0);
    }

    @SuppressWarnings("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PercentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        helper = new PercentLayoutHelper(this);
        onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * All constructors route through here. The measure-mode attribute becomes an index into
     * MeasureMode.values(), so an out-of-range integer throws. The TypedArray is released only
     * once all values are read.
     */
    private void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout, defStyleAttr, defStyleRes);
        percentWidth = typedArray.getFloat(R.styleable.PercentLayout_PercentLayout_percentWidth, 1);
        percentHeight = typedArray.getFloat(R.styleable.PercentLayout_PercentLayout_percentHeight, 1);
        percentEnabled = typedArray.getBoolean(R.styleable.PercentLayout_PercentLayout_percentEnabled, true);
        measureMode = MeasureMode.values()[typedArray.getInt(R.styleable.PercentLayout_PercentLayout_measureMode, 0)];

        typedArray.recycle();
    }

    @Override
    public MeasureMode getMeasureMode() {
        return measureMode;
    }

    @Override
    public float getPercentHeight() {
        return percentHeight;
    }

    @Override
    public float getPercentWidth() {
        return percentWidth;
    }

    @Override
    public boolean isPercentEnabled() {
        return percentEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (percentEnabled) {
            // The parent only matters in PARENT mode, where the helper reads the parent's
            // measured size. A parent that is not a ViewGroup is passed as null.
            helper.adjust(widthMeasureSpec, heightMeasureSpec, getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null);
            setMeasuredDimension(MeasureSpec.makeMeasureSpec((int) helper.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) helper.getHeight(), MeasureSpec.EXACTLY));
            // Measuring children directly bypasses LinearLayout's own measurement, so orientation
            // and weights play no part in child sizes while enabled. Every child gets the same
            // box.
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                // When the parent is a RelativeLayout, the child width is the computed width
                // divided by percentWidth. For example, 250 px at 0.25 gives the children 1000 px.
                // The child height stays as computed.
                if (getParent() instanceof RelativeLayout) {
                    view.measure(MeasureSpec.makeMeasureSpec((int) (helper.getWidth() / percentWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) helper.getHeight(), MeasureSpec.EXACTLY));
                } else {
                    view.measure(MeasureSpec.makeMeasureSpec((int) helper.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) helper.getHeight(), MeasureSpec.EXACTLY));
                }
            }
        } else {
            // While disabled, LinearLayout's own measurement runs unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The new mode is stored with no layout request; it is applied whenever the next measure pass
     * happens.
     */
    @Override
    public void setMeasureMode(MeasureMode measureMode) {
        this.measureMode = measureMode;
    }

    /**
     * Requests layout unconditionally, because enabling or disabling changes which measurement
     * branch runs.
     */
    @Override
    public void setPercentEnabled(boolean isEnabled) {
        percentEnabled = isEnabled;
        requestLayout();
    }

    /**
     * Skips the layout request while disabled, since the fraction is ignored then.
     */
    @Override
    public void setPercentHeight(float percentHeight) {
        this.percentHeight = percentHeight;
        if (percentEnabled) {
            requestLayout();
        }
    }

    @Override
    public void setPercentWidth(float percentWidth) {
        this.percentWidth = percentWidth;
        if (percentEnabled) {
            requestLayout();
        }
    }

    /**
     * Updates both fractions before requesting layout once, and makes no request while disabled.
     */
    @Override
    public void setPercentWidthAndHeight(float percentWidth, float percentHeight) {
        this.percentWidth = percentWidth;
        this.percentHeight = percentHeight;
        if (percentEnabled) {
            requestLayout();
        }
    }
}
