/*
 * A FrameLayout that mirrors the size and position of another view found by id through its parent,
 * with the id read from the SimilarView styleable attribute. Each measure and layout pass looks
 * the view up again. When it is found, this frame takes its measured size, copies its bounds, and
 * stretches every child to fill the frame. While attached, a layout-change listener on that view
 * copies its new bounds onto this frame. When no view is found, ordinary FrameLayout measuring and
 * layout apply.
 */
package mobi.cylerix.commonandroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import androidx.annotation.IdRes;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mobi.cylerix.commonandroid.R;

public class SimilarFrameLayout extends FrameLayout {

    /**
     * Id of the mirrored view, or View.NO_ID when the attribute is absent.
     */
    @IdRes
    private int connectedViewId;
    private View connectedView;
    private View.OnLayoutChangeListener observedViewLayoutChangeListener;

    public SimilarFrameLayout(Context context) {
        super(context);
        onCreate(context, null, 0, 0);
    }

    public SimilarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs, 0, 0);
    }

    public SimilarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SimilarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Searches the parent's subtree by id, so the mirrored view may be a sibling or nested deeper;
     * returns null while there is no parent or no match.
     */
    private View getConnectedView() {
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {

            return viewGroup.findViewById(connectedViewId);
        }
        return null;
    }

    private void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reads the connectedView attribute, then recycles the TypedArray, after which it must not
        // be read again.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimilarView, defStyleAttr, defStyleRes);
        connectedViewId = typedArray.getResourceId(R.styleable.SimilarView_SimilarView_connectedView, View.NO_ID);
        typedArray.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View connectedView = getConnectedView();
        if (connectedView != null) {
            // Copies the mirrored view's new bounds directly onto this frame. The listener is
            // registered only if the view is found at attach time.
            observedViewLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    setLeft(left);
                    setTop(top);
                    setRight(right);
                    setBottom(bottom);
                }
            };
            connectedView.addOnLayoutChangeListener(observedViewLayoutChangeListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        View connectedView = getConnectedView();
        if (connectedView != null) {
            // Removes the same listener instance that was registered on attach.
            connectedView.removeOnLayoutChangeListener(observedViewLayoutChangeListener);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        connectedView = getConnectedView();
        // Example: if the mirrored view sits at left 10, top 20 with size 100x50, this frame spans
        // 10..110 by 20..70, and each child is laid out at 0..100 by 0..50 relative to it.
        if (connectedView != null) {
            setLeft(connectedView.getLeft());
            setTop(connectedView.getTop());
            setRight(connectedView.getLeft() + connectedView.getWidth());
            setBottom(connectedView.getTop() + connectedView.getHeight());
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.layout(0, 0, getWidth(), getHeight());
            }
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        connectedView = getConnectedView();
        // Uses whatever measured size the mirrored view last recorded. If the parent measures this
        // frame first, those are values from an earlier pass, or zero on the first pass.
        if (connectedView != null) {
            int w = connectedView.getMeasuredWidth();
            int h = connectedView.getMeasuredHeight();
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                // EXACTLY specs force each child to the mirrored size, whatever its own layout
                // params ask for.
                view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
