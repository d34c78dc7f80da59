/*
 * A FrameLayout whose touch interception is switched by a flag. While intercepting is true,
 * onInterceptTouchEvent returns true and the layout takes the touch stream from its children. When
 * it is false, which is the default, events reach the children.
 */
package mobi.cylerix.commonandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class InterceptTouchEventFrameLayout extends FrameLayout {
    public boolean intercepting;

    public InterceptTouchEventFrameLayout(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.intercepting = false;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.intercepting;
    }

    public void setInterceptTouchEvent(boolean intercepting) {
        this.intercepting = intercepting;
    }
}
