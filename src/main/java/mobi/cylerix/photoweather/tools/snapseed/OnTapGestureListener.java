package mobi.cylerix.photoweather.tools.snapseed;

import android.view.MotionEvent;

/**
 * Receives the taps that GestureDetectorAdapter detects and has enabled.
 */
public interface OnTapGestureListener {
    void onDoubleTap(MotionEvent e);

    void onSingleTapConfirmed(MotionEvent e);
}
