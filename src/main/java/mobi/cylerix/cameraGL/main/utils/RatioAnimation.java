/*
 * Moves the camera texture rectangle and its scale from one aspect ratio layout to the next,
 * either animated over 500 ms or in a single step. The constructor copies the view, camera and
 * video sizes into the inherited RatioHelper fields and seeds the start state from a 1:1 layout.
 * animationSetRatio hands start and target values to animationSizeAndScale, whose runnable reposts
 * itself on the view until the eased fraction reaches 1. On each frame it sends the rectangle
 * through queueEvent and the scale straight to the drawer. The mLast fields are shared state: they
 * hold the previous target and become the start of the next animation.
 */
package mobi.cylerix.cameraGL.main.utils;

import android.animation.TimeInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import mobi.cylerix.cameraGL.interfaces.ICameraGLView;
import mobi.cylerix.cameraGL.main.common.CameraGLView;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.main.openGL.GLDrawer;
import mobi.cylerix.cameraGL.tools.Resolution;

public class RatioAnimation extends RatioHelper {
    private GLDrawer mGLDrawerCamera; // for ratio scaling
    /**
     * Matrix passed to every GLDrawer.scale call together with the current scale factors.
     */
    private float[] mMVPMatrix;
    /**
     * Length of one animation in milliseconds; elapsed time is divided by it to get a fraction
     * from 0 to 1.
     */
    private long mAnimationDuration = 500;
    private TimeInterpolator mInterpolator;

    /**
     * Values of the last requested layout. animationSetRatio writes them as soon as it posts the
     * animation, so a second call during a running animation starts from the new target rather
     * than from what is on screen.
     */
    private float mLastTranslateX;
    private float mLastTranslateY;
    private float mLastWidth;
    private float mLastHeight;
    private float mLastScaleX;
    private float mLastScaleY;

    public RatioAnimation(final GLDrawer glDrawerCamera,
                          final float[] mvpMatrix,
                          final int viewWidth,
                          final int viewHeight,
                          final int cameraWidth,
                          final int cameraHeight,
                          final int videoWidth,
                          final int videoHeight,
                          final boolean isFullScreen,
                          final float screenRatio,
                          final CameraModes.Direction direction) {
        mGLDrawerCamera = glDrawerCamera;
        mMVPMatrix = mvpMatrix;
        mWidthView = viewWidth;
        mHeightView = viewHeight;
        mWidthCamera = cameraWidth;
        mHeightCamera = cameraHeight;
        mWidthVideo = videoWidth;
        mHeightVideo = videoHeight;
        mIsFullScreen = isFullScreen;
        mScreenRatio = screenRatio;
        mCameraDirection = direction;
        // Must stay after the size assignments above, because setParametersLast computes the 1:1
        // layout from those inherited fields.
        setParametersLast();
        mInterpolator = new FastOutSlowInInterpolator();
    }

    /**
     * Animates every value linearly from start to destination along the same eased curve, posting
     * one frame at a time to the view until the duration has passed.
     */
    private void animationSizeAndScale(final CameraGLView cameraGLView,
                                       final ICameraGLView callback,
                                       final float startScaleX,
                                       final float destinationScaleX,
                                       final float startScaleY,
                                       final float destinationScaleY,
                                       final float startTranslateX,
                                       final float destinationTranslateX,
                                       final float startTranslateY,
                                       final float destinationTranslateY,
                                       final float startWidth,
                                       final float destinationWidth,
                                       final float startHeight,
                                       final float destinationHeight) {
        // Captured once, so each frame derives its progress from wall-clock time; a late frame
        // jumps ahead instead of stretching the animation.
        final long startTime = System.currentTimeMillis();
        cameraGLView.post(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // For example, 250 ms elapsed gives 0.5; anything past 500 ms is clamped to 1, so
                // the last frame lands exactly on the destination values.
                float fraction = (float) (currentTime - startTime) / mAnimationDuration;
                fraction = fraction > 1f
                        ? 1f
                        : fraction;
                float interpolatedFraction = mInterpolator.getInterpolation(fraction);
                // Each value is start + (destination - start) * eased fraction; for example, a
                // width going from 1080 to 810 at eased 0.5 is 945.
                float currentTranslateX = startTranslateX + (destinationTranslateX - startTranslateX) * interpolatedFraction;
                float currentTranslateY = startTranslateY + (destinationTranslateY - startTranslateY) * interpolatedFraction;
                float currentWidth = startWidth + (destinationWidth - startWidth) * interpolatedFraction;
                float currentHeight = startHeight + (destinationHeight - startHeight) * interpolatedFraction;
                // Size values are truncated to int and handed over through queueEvent, while the
                // scale below is applied directly on the thread running this runnable.
                setTextureSize(cameraGLView, (int) currentTranslateX, (int) currentTranslateY, (int) currentWidth, (int) currentHeight);
                float currentScaleX = startScaleX + (destinationScaleX - startScaleX) * interpolatedFraction;
                float currentScaleY = startScaleY + (destinationScaleY - startScaleY) * interpolatedFraction;
                setTextureScale(currentScaleX, currentScaleY);
                // Reposts itself until the final frame; the callback fires once, after that frame,
                // and only if one was given.
                if (fraction < 1f) {
                    cameraGLView.post(this);
                } else if (callback != null) {
                    callback.onRatioChanged();
                }
            }
        });
    }

    /**
     * Seeds the start state with a 1:1 layout. On a 1080x1920 view this is a 1080x1080 square with
     * translateX 0, translateY 420, scaleX about 1 and scaleY about 1.78.
     */
    private void setParametersLast() {
        RatioData ratioLast = new RatioData();
        ratioLast.set(1, 1);
        setRatioParameters(ratioLast);
        mLastTranslateY = ratioLast.getTranslateY();
        mLastScaleY = ratioLast.getScaleY();
        mLastHeight = ratioLast.getHeight();
        mLastTranslateX = ratioLast.getTranslateX();
        mLastScaleX = ratioLast.getScaleX();
        mLastWidth = ratioLast.getWidth();
    }

    private void setTextureScale(final float currentScaleX, final float currentScaleY) {
        mGLDrawerCamera.scale(mMVPMatrix, currentScaleX, currentScaleY);
    }

    private void setTextureScale(final RatioData ratioData) {
        mGLDrawerCamera.scale(mMVPMatrix, ratioData.getScaleX(), ratioData.getScaleY());
    }

    /**
     * Per-frame overload that takes the already truncated int values computed by the animation.
     */
    private void setTextureSize(final CameraGLView cameraGLView, final int translateX, final int translateY, final int width, final int height) {
        cameraGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mGLDrawerCamera.set(
                        translateX,
                        translateY,
                        width,
                        height
                );
            }
        });
    }

    /**
     * One-step overload that reads the rectangle from a RatioData and truncates it to int when the
     * queued event runs.
     */
    private void setTextureSize(final CameraGLView cameraGLView, final RatioData ratioData) {
        cameraGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mGLDrawerCamera.set(
                        (int) ratioData.getTranslateX(),
                        (int) ratioData.getTranslateY(),
                        (int) ratioData.getWidth(),
                        (int) ratioData.getHeight()
                );
            }
        });
    }

    public void animationSetRatio(final CameraGLView cameraGLView, final ICameraGLView callback, final RatioData ratio) {
        // A ratio with zero width or height returns without animating and without changing the
        // mLast values.
        if (cameraGLView == null || ratio.getWidth() == 0 || ratio.getHeight() == 0) {
            return;
        }
        float currentWidth = ratio.getWidth();
        float currentHeight = ratio.getHeight();
        float currentScaleX = ratio.getScaleX();
        float currentScaleY = ratio.getScaleY();
        float currentTranslateX = ratio.getTranslateX();
        float currentTranslateY = ratio.getTranslateY();
        animationSizeAndScale(
                cameraGLView,
                callback,
                mLastScaleX,
                currentScaleX,
                mLastScaleY,
                currentScaleY,
                mLastTranslateX,
                currentTranslateX,
                mLastTranslateY,
                currentTranslateY,
                mLastWidth,
                currentWidth,
                mLastHeight,
                currentHeight);
        // Stored right away, not when the animation ends, so the next call interpolates from this
        // target.
        mLastTranslateX = currentTranslateX;
        mLastScaleX = currentScaleX;
        mLastWidth = currentWidth;
        mLastTranslateY = currentTranslateY;
        mLastScaleY = currentScaleY;
        mLastHeight = currentHeight;
    }

    /**
     * Posts one runnable that sets size and scale at once. It checks the drawer rather than the
     * view for null, and it leaves the mLast values untouched, so a later animationSetRatio still
     * starts from the last animated target.
     */
    public void noAnimationSetRatio(final CameraGLView cameraGLView, final RatioData ratioData) {
        if (mGLDrawerCamera == null || ratioData.getWidth() == 0 || ratioData.getHeight() == 0) return;
        cameraGLView.post(new Runnable() {
                              @Override
                              public void run() {
                                  setTextureSize(cameraGLView, ratioData);
                                  setTextureScale(ratioData);
                              }
                          }
        );
    }

    public void setVideoParameters(Resolution videoResolution) {
        if (videoResolution == null) { return; }
    }
}
