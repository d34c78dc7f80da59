/*
 * A RelativeLayout that can force itself and its children to exact sizes taken from a
 * PercentLayoutHelper, using percent width, percent height, an enabled flag and a measure mode
 * read from the PercentLayout styleable. Every constructor runs onCreate to load these values from
 * XML. When enabled, onMeasure asks the helper to adjust against the incoming specs and the
 * parent, then measures itself and re-measures each child with EXACTLY specs. onLayout then
 * re-places each child at its laid-out left/top with its measured size. The setters change the
 * values and request a new layout pass.
 */
package mobi.cylerix.commonandroid.widget.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import mobi.cylerix.commonandroid.R;

@Deprecated
public class PercentRelativeLayout extends RelativeLayout implements PercentLayout{
    /**
     * Set from the attribute's integer, which is used as an index into MeasureMode.values().
     */
    private MeasureMode measureMode  = MeasureMode.DEFAULT;

    private float percentWidth;
    private float percentHeight;
    private boolean percentEnabled;
    /**
     * Receives this layout; after adjust() its getWidth()/getHeight() give the exact sizes used in
     * onMeasure.
     */
    private final PercentLayoutHelper helper = new PercentLayoutHelper(this);

    public PercentRelativeLayout(Context context) {
        super(context);
        onCreate(context, null, 0, 0);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs, 0, 0);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate(context, attrs, defStyle, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    private void onCreate(final Context context, final AttributeSet attrs, int defStyleAttr, int defStyleRes){
        // Defaults are 1f for both percents, enabled true and mode index 0. The integer must be a
        // valid ordinal, or values()[...] throws ArrayIndexOutOfBoundsException.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout, defStyleAttr, defStyleRes);
        percentWidth = a.getFloat(R.styleable.PercentLayout_PercentLayout_percentWidth, 1f);
        percentHeight = a.getFloat(R.styleable.PercentLayout_PercentLayout_percentHeight, 1f);
        percentEnabled = a.getBoolean(R.styleable.PercentLayout_PercentLayout_percentEnabled, true);

        measureMode = MeasureMode.values()[a.getInt(R.styleable.PercentLayout_PercentLayout_measureMode, 0)];

        // The TypedArray must be recycled after the reads, so nothing reads from it past this
        // point.
        a.recycle();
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
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // RelativeLayout has already positioned the children. Each one is laid out again at the
        // same left/top but with its measured size, so it keeps the exact size forced in
        // onMeasure.
        int count = getChildCount();
        for (int i = 0;  i < count; i++) {
            final View view = getChildAt(i);

            view.layout(view.getLeft(), view.getTop(), view.getLeft()+
                    view.getMeasuredWidth(),
                    view.getTop()+view.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (percentEnabled) {
            // The parent is passed only when it is a ViewGroup; otherwise the helper gets null.
            helper.adjust(widthMeasureSpec, heightMeasureSpec, getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null);
            super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)helper.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int)helper.getHeight(), View.MeasureSpec.EXACTLY));

            int count = getChildCount();

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);

                // Under a RelativeLayout parent the child width is the helper width divided by
                // percentWidth. For example, a width of 300 with percentWidth 0.5 measures the
                // child at 600 px; otherwise the child gets 300.
                if(getParent() instanceof RelativeLayout){
                    child.measure(View.MeasureSpec.makeMeasureSpec((int)(helper.getWidth()/percentWidth), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec((int)helper.getHeight(), View.MeasureSpec.EXACTLY));
                }
                else{
                    child.measure(View.MeasureSpec.makeMeasureSpec((int)helper.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec((int)helper.getHeight(), View.MeasureSpec.EXACTLY));
                }
            }
        } else {
            // When disabled, the percent values are ignored and measuring is plain RelativeLayout
            // behaviour.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setMeasureMode(MeasureMode measureMode) {
        // No layout is requested here, so the new mode is used only on a later measure pass.
        this.measureMode = measureMode;
    }

    @Override
    public void setPercentEnabled(boolean percentEnabled) {
        this.percentEnabled = percentEnabled;

        // Always relayout, because toggling switches onMeasure between the two branches.
        requestLayout();
    }

    @Override
    public void setPercentHeight(float percentHeight) {
        this.percentHeight = percentHeight;

        // The percent values only affect measuring while enabled, so a relayout is skipped
        // otherwise.
        if(percentEnabled){
            requestLayout();
        }
    }

    @Override
    public void setPercentWidth(float percentWidth) {
        this.percentWidth = percentWidth;

        if(percentEnabled){
            requestLayout();
        }
    }

    @Override
    public void setPercentWidthAndHeight(float percentWidth, float percentHeight) {
        this.percentWidth = percentWidth;
        this.percentHeight = percentHeight;

        if(percentEnabled){
            requestLayout();
        }
    }

}
