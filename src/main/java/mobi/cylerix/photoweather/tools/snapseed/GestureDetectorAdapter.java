/*
 * Turns raw touch events into swipe, press and tap callbacks. A platform GestureDetector feeds the
 * inner GestureListener, which checks each gesture against its enabled flag and then calls every
 * listener registered for that kind in the order added. All flags start false, so nothing is
 * dispatched until loadArguments reads a Bundle that sets them. Callers must pass each MotionEvent
 * through onTouchEvent.
 */
package mobi.cylerix.photoweather.tools.snapseed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.commonandroid.multitouch.SwipeGestureDetector.OnSwipeGestureListener;

public class GestureDetectorAdapter {

    /**
     * Bundle keys read by loadArguments, each enabling one gesture callback.
     */
    public static final String KEY_BOTTOM_SWIPE_ENABLED = "bottom_swipe_enabled";
    public static final String KEY_DOUBLE_TAP_ENABLED = "double_tap_enabled";
    public static final String KEY_LEFT_SWIPE_ENABLED = "left_swipe_enabled";
    public static final String KEY_LONG_PRESS_ENABLED = "long_press_enabled";
    public static final String KEY_RIGHT_SWIPE_ENABLED = "right_swipe_enabled";
    public static final String KEY_SHOW_PRESS_ENABLED = "show_press_enabled";
    public static final String KEY_SINGLE_TAP_CONFIRMED_ENABLED = "single_tap_confirmed_enabled";
    public static final String KEY_TOP_SWIPE_ENABLED = "top_swipe_enabled";

    /**
     * Listeners are called in the order added, and adding the same listener twice makes it fire
     * twice.
     */
    private final List<OnSwipeGestureListener> swipeGestureListenerList = new ArrayList<>();
    private final List<OnPressGestureListener> pressGestureListenerList = new ArrayList<>();
    private final List<OnTapGestureListener> tapGestureListenerList = new ArrayList<>();

    private final GestureDetector gestureDetector;

    private boolean rightSwipeEnabled;
    private boolean leftSwipeEnabled;
    private boolean topSwipeEnabled;
    private boolean bottomSwipeEnabled;
    private boolean showPressEnabled;
    private boolean longPressEnabled;
    private boolean singleTapConfirmedEnabled;
    private boolean doubleTapEnabled;

    public GestureDetectorAdapter (Context context) {
        // Swipe limits scale with the screen, using the width in portrait and the height
        // otherwise. Example: 1080 px in portrait gives a minimum travel of 108 px and a minimum
        // fling speed of 2916 px/s.
        float swipeThreshold = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? context.getResources().getDisplayMetrics().widthPixels : context.getResources().getDisplayMetrics().heightPixels;
        GestureListener gestureListener = new GestureListener((int)(swipeThreshold*0.1f), (int) (swipeThreshold*2.7f));
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void addPressGestureListener(OnPressGestureListener onPressGestureListener) {
        pressGestureListenerList.add(onPressGestureListener);
    }

    public void addSwipeGestureListener(OnSwipeGestureListener onSwipeGestureListener) {
        swipeGestureListenerList.add(onSwipeGestureListener);
    }

    public void addTapGestureListener(OnTapGestureListener onTapGestureListener) {
        tapGestureListenerList.add(onTapGestureListener);
    }

    /**
     * A null bundle keeps the current flags, while a bundle without a key turns that gesture off.
     */
    public void loadArguments(Bundle bundle) {
        if (bundle != null) {
            leftSwipeEnabled = bundle.getBoolean(KEY_LEFT_SWIPE_ENABLED, false);
            rightSwipeEnabled = bundle.getBoolean(KEY_RIGHT_SWIPE_ENABLED, false);
            topSwipeEnabled = bundle.getBoolean(KEY_TOP_SWIPE_ENABLED, false);
            bottomSwipeEnabled = bundle.getBoolean(KEY_BOTTOM_SWIPE_ENABLED, false);
            showPressEnabled = bundle.getBoolean(KEY_SHOW_PRESS_ENABLED, false);
            longPressEnabled = bundle.getBoolean(KEY_LONG_PRESS_ENABLED, false);
            singleTapConfirmedEnabled = bundle.getBoolean(KEY_SINGLE_TAP_CONFIRMED_ENABLED, false);
            doubleTapEnabled = bundle.getBoolean(KEY_DOUBLE_TAP_ENABLED, false);
        }
    }

    /**
     * The detector's result is discarded and false is always returned, so callers can't learn here
     * whether a gesture was handled.
     */
    public boolean onTouchEvent(MotionEvent event) {

        gestureDetector.onTouchEvent(event);
        return false;
    }


    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        protected int swipeThreshold;
        protected int swipeVelocityThreshold;

        /**
         * A double tap clears it so the next long press is skipped once. onLongPress then sets it
         * again, whether or not it dispatched.
         */
        private boolean interceptLongPressAfterDoubleTap = true;

        public GestureListener(int swipeThreshold, int swipeVelocityThreshold) {
            this.swipeThreshold = swipeThreshold;
            this.swipeVelocityThreshold = swipeVelocityThreshold;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            interceptLongPressAfterDoubleTap = false;
            if (doubleTapEnabled) {
                for (OnTapGestureListener onTapGestureListener : tapGestureListenerList) {
                    onTapGestureListener.onDoubleTap(e);
                }
            }
            // Listeners fire first; the superclass returns false, so the detector still reports
            // the double tap as unhandled.
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Reports every down as handled, though onTouchEvent discards the value.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                        if (diffX > 0) {
                            if (rightSwipeEnabled) {
                                for (OnSwipeGestureListener onSwipeGestureListener : swipeGestureListenerList) {
                                    onSwipeGestureListener.onSwipeRight();
                                }
                            }
                        } else {
                            if (leftSwipeEnabled) {
                                for (OnSwipeGestureListener onSwipeGestureListener : swipeGestureListenerList) {
                                    onSwipeGestureListener.onSwipeLeft();
                                }
                            }
                        }
                    }
                } else if (Math.abs(diffY) > swipeThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                    if (diffY > 0) {
                        if (bottomSwipeEnabled) {
                            for (OnSwipeGestureListener onSwipeGestureListener : swipeGestureListenerList) {
                                onSwipeGestureListener.onSwipeBottom();
                            }
                        }

                    } else {
                        if (topSwipeEnabled) {
                            for (OnSwipeGestureListener onSwipeGestureListener : swipeGestureListenerList) {
                                onSwipeGestureListener.onSwipeTop();
                            }
                        }
                    }
                }
                // True whenever no exception occurred, even if the fling was too short, too slow
                // or in a disabled direction. An exception from the events or a listener is
                // printed and false is returned.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (interceptLongPressAfterDoubleTap && longPressEnabled) {
                for (OnPressGestureListener onPressGestureListener : pressGestureListenerList) {
                    onPressGestureListener.onLongPress(e);
                }
            }
            interceptLongPressAfterDoubleTap = true;

        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (showPressEnabled) {
                for (OnPressGestureListener onPressGestureListener : pressGestureListenerList) {
                    onPressGestureListener.onShowPress(e);
                }
            }
        }

        /**
         * The detector calls this only after ruling out a double tap, so the same tap never
         * reaches both onDoubleTap and this method.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (singleTapConfirmedEnabled) {
                for (OnTapGestureListener onTapGestureListener : tapGestureListenerList) {
                    onTapGestureListener.onSingleTapConfirmed(e);
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    }

}
