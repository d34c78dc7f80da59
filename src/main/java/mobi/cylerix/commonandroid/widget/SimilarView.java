/*
 * A bare View that takes the measured size and the position of another view, found by id through
 * its parent. The id comes from the same SimilarView attribute. It draws nothing of its own, so it
 * reserves the same space as that view. Measuring and layout fall back to plain View behavior when
 * no view with that id is found.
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

import mobi.cylerix.commonandroid.R;

public class SimilarView extends View {

    @IdRes
    private int connectedViewId;
    private View connectedView;

    public SimilarView(Context context) {
        super(context);
        onCreate(context, null, 0, 0);
    }

    public SimilarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs, 0, 0);
    }

    public SimilarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SimilarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns null when detached or when the parent's subtree has no view with this id.
     */
    private View getConnectedView() {
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {

            return viewGroup.findViewById(connectedViewId);
        }
        return null;
    }

    private void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimilarView, defStyleAttr, defStyleRes);
        connectedViewId = typedArray.getResourceId(R.styleable.SimilarView_SimilarView_connectedView, NO_ID);
        typedArray.recycle();
    }

    /**
     * Overrides layout() itself, not just onLayout, so the parent's requested bounds are ignored
     * in favor of the mirrored view's left and top plus its measured size. On this path
     * super.layout is skipped, so onLayout is not called.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        connectedView = getConnectedView();
        if (connectedView != null) {
            setLeft(connectedView.getLeft());
            setTop(connectedView.getTop());
            setRight(connectedView.getLeft() + connectedView.getMeasuredWidth());
            setBottom(connectedView.getTop() + connectedView.getMeasuredHeight());
        } else {
            super.layout(l, t, r, b);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        connectedView = getConnectedView();
        if (connectedView != null) {
            // Takes the mirrored view's last measured size, so it is current only if that view was
            // measured earlier in the same pass.
            setMeasuredDimension(connectedView.getMeasuredWidth(), connectedView.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
