/*
 * Turns fling gestures on a view into four-way swipe callbacks. Set as the view's touch listener,
 * it passes every event to a GestureDetector. The detector's inner listener compares the fling's
 * start and end points and calls the matching OnSwipeGestureListener method.
 * SimpleOnSwipeGestureListener lets callers override only the directions they need.
 */
package mobi.cylerix.commonandroid.multitouch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureDetector implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private final OnSwipeGestureListener listener;

    public SwipeGestureDetector(Context context, OnSwipeGestureListener listener) {
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's verdict, which tells the view whether this listener consumed the
        // event.
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distances are in pixels from MotionEvent coordinates; velocities are in pixels per
         * second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent event) {
            // Claiming the down event keeps the detector tracking the gesture, so the later fling
            // is reported.
            return true;
        }

        // Determines the fling direction and then fires the appropriate swipe event accordingly
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            boolean result = false;

            try {
                final float diffY = event2.getY() - event1.getY();
                final float diffX = event2.getX() - event1.getX();

                // The larger displacement picks the axis, and equal magnitudes fall to the
                // vertical branch. Example: a fling from (100,200) to (260,230) with velocityX 500
                // gives diffX 160 and diffY 30, passes both thresholds, and fires onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            listener.onSwipeRight();
                        } else {
                            listener.onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            // Screen y grows downward, so a positive diffY is a swipe toward the
                            // bottom.
                            listener.onSwipeBottom();
                        } else {
                            listener.onSwipeTop();
                        }
                    }
                }

                // True even when no threshold was met; only an exception leaves it false.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    public interface OnSwipeGestureListener {

        void onSwipeTop();

        void onSwipeBottom();

        void onSwipeLeft();

        void onSwipeRight();
    }

    public static class SimpleOnSwipeGestureListener implements OnSwipeGestureListener {

        @Override
        public void onSwipeTop() {

        }

        @Override
        public void onSwipeBottom() {

        }

        @Override
        public void onSwipeLeft() {

        }

        @Override
        public void onSwipeRight() {

        }
    }
}
