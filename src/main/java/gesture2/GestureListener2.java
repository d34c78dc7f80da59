/*
 * Base for touch-down and touch-up callbacks; both do nothing by default, so subclasses override
 * only what they need.
 */
package gesture2;

import android.view.MotionEvent;

public abstract class GestureListener2 {

    public void onTouchDown(MotionEvent e) {
    }

    public void onTouchUp(MotionEvent e) {
    }
}
