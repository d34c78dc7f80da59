/*
 * A RecyclerView that always lays out items vertically and declines to take over touch gestures
 * that move more horizontally than vertically. This lets horizontally scrolling children keep
 * those gestures.
 */
package mobi.cylerix.commonandroid.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class VerticalRecyclerView extends RecyclerView {
    private GestureDetector mGestureDetector;

    public VerticalRecyclerView(Context context) {
        super(context);
        init();
    }

    public VerticalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Replaces any layout manager that the super constructor set from attributes.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(llm);
        mGestureDetector = new GestureDetector(getContext(), new HorizontalScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Every intercepted event goes to the gesture detector first. When it reports a horizontal
        // scroll, the result is false and super is not consulted at all. Example: distanceX 12 and
        // distanceY 5 count as horizontal, so the event is left to the child.
        boolean result = !mGestureDetector.onTouchEvent(e) && super.onInterceptTouchEvent(e);
        System.out.println("intercept:" + result);
        return result;
    }

    public class HorizontalScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True when horizontal movement dominates; equal distances count as vertical.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
