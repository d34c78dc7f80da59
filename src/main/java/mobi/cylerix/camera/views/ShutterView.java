/*
 * Holds four ViewAnimators, each bound to this view and to its own listener, plus a reference to a
 * CameraView set from outside. The animators are built once in the constructor. The delay,
 * shutter-view and animate setters have empty bodies, so calling them changes nothing.
 */
package mobi.cylerix.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import lib.camera.core.listener.IShutterView;
import lib.camera.core.util.animation.AnimationListener;
import lib.camera.core.util.animation.ViewAnimator;

public class ShutterView extends FrameLayout {

    public ViewAnimator innerAnimator;
    public ViewAnimator ringAnimator;
    public ViewAnimator outerAnimator;
    public ViewAnimator centerAnimator;

    public AnimationListener innerListener = new AnimationListener() {};

    public AnimationListener ringListener = new AnimationListener() {};

    public AnimationListener outerListener = new AnimationListener() {};

    public AnimationListener centerListener = new AnimationListener() {};

    public CameraView cameraView;

    public ShutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimators();
    }

    /**
     * Field initialisers run before the constructor body, so every listener is already non-null
     * here. Calling this again replaces all four animators.
     */
    public final void initAnimators() {
        innerAnimator = new ViewAnimator(this, innerListener);
        ringAnimator = new ViewAnimator(this, ringListener);
        outerAnimator = new ViewAnimator(this, outerListener);
        centerAnimator = new ViewAnimator(this, centerListener);
    }

    public void setAnimationDelay(long animationDelay) {
    }


    public void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public void setIShutterView(IShutterView ashutterView) {
    }

    private void setIsAnimate(boolean aisAnimate) {
    }
}
