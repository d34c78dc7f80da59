package mobi.cylerix.photoweather.tools.snapseed;

import android.view.MotionEvent;

/**
 * Receives the presses that GestureDetectorAdapter detects and has enabled.
 */
public interface OnPressGestureListener {
    void onLongPress(MotionEvent e);

    void onShowPress(MotionEvent e);
}
