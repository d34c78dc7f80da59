/*
 * Drives hand-rolled animations of one view's pivot, scale and layout size by posting a Runnable
 * to the view's queue. On each run the Runnable recomputes its value from wall-clock time and
 * re-posts itself until the time is used up. Each animation records its start time when its public
 * method is called and maps elapsed time through the shared interpolator. When it reaches its end
 * value it calls the IViewAnimation callback once. Size animations rewrite the view's layout
 * params on every step, and the duration field is read on every step, so changing it mid-animation
 * changes the remaining progress.
 */
package mobi.cylerix.camera.tools.animations;

import android.animation.TimeInterpolator;
import android.os.Handler;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;

public class ViewAnimation {

    /**
     * The view every animation writes to; all runnables are posted through it, so each step runs
     * on that view's UI thread.
     */
    private View mView;
    /**
     * Notified once per finished animation and may be null, in which case completions are silent;
     * running several animations at once yields one onFinished per animation.
     */
    private IViewAnimation mIViewAnimation;
    /**
     * Maps linear progress 0..1 to an eased fraction; shared by every animation started from this
     * instance.
     */
    private TimeInterpolator mInterpolator;

    /**
     * Milliseconds used by every animation except setPivot; read again on each step rather than
     * captured at start.
     */
    private long mAnimationDuration = 400;
    /**
     * Milliseconds to wait before setSize(float...) starts; no other method reads it.
     */
    private long mDelay = 0;

    /**
     * Instantiates a new view animation.
     *
     * @param view            the view
     * @param iViewAnimation  the callback notified when an animation finishes
     */
    public ViewAnimation(View view, IViewAnimation iViewAnimation) {
        mView = view;
        mIViewAnimation = iViewAnimation;
        mInterpolator = new FastOutSlowInInterpolator();
    }

    /**
     * Sets the size.
     *
     * @param width   the width
     * @param height  the height
     */
    private void setSize(int width, int height) {
        // Mutates the existing params object and sets it back so the view requests a new layout;
        // this relies on the view already having layout params.
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mView.setLayoutParams(layoutParams);
    }

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public void setDuration(long duration) {
        mAnimationDuration = duration;
    }

    /**
     * Sets the pivot. Only the Y pivot is animated, over a fixed 800 ms.
     *
     * @param pivotXStart   the pivot x start position
     * @param pivotYStart   the pivot y start position
     * @param pivotXEnd     the pivot x end position
     * @param pivotYEnd     the pivot y end position
     */
    public void setPivot(final float pivotXStart, final float pivotYStart, final float pivotXEnd, final float pivotYEnd) {
        // Captured at call time, so any wait before the first posted run already counts toward the
        // 800 ms.
        final long startTime = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                float animationDuration = 800;
                float currentTime = (System.currentTimeMillis() - startTime);
                float progress = currentTime / animationDuration;
                // Clamping makes a late step land exactly on the end value and stops the loop;
                // e.g. 830 ms elapsed gives 1.0375, clamped to 1.
                if (progress > 1) {
                    progress = 1;
                }
                float value = mInterpolator.getInterpolation(progress);
                // Linear blend between start and end by the eased fraction; e.g. start 0, end 200
                // and fraction 0.5 give pivot 100.
                float pivotY = pivotYStart + value * (pivotYEnd - pivotYStart);

                mView.setPivotY(pivotY);

                // Re-posting gives one step per queue pass until progress reaches 1; only then
                // does the callback fire, exactly once.
                if (progress < 1) {
                    mView.post(this);
                } else {
                    if (mIViewAnimation != null) {
                        mIViewAnimation.onFinished();
                    }
                }
            }
        };
        // Posted rather than run directly, so the first step also happens on the view's queue.
        mView.post(runnable);
    }

    /**
     * Sets the scale x.
     *
     * @param scaleStart  the scale start
     * @param scaleEnd    the scale end
     */
    public void setScaleX(final float scaleStart, final float scaleEnd) {
        final long startTime = System.currentTimeMillis();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                float currentTime = (System.currentTimeMillis() - startTime);
                // With the default 400 ms, 100 ms elapsed gives progress 0.25 before easing.
                float progress = currentTime / mAnimationDuration;
                if (progress > 1) {
                    progress = 1;
                }
                float value = mInterpolator.getInterpolation(progress);
                // E.g. scaling from 1 to 0.5 with eased fraction v gives 1 - 0.5v, which reaches
                // exactly 0.5 once progress is clamped to 1.
                float scale = scaleStart + value * (scaleEnd - scaleStart);
                mView.setScaleX(scale);


                if (progress < 1) {
                    mView.post(this);
                } else {
                    if (mIViewAnimation != null) {
                        mIViewAnimation.onFinished();
                    }
                }
            }
        };
        mView.post(runnable);
    }

    /**
     * Sets the scale y.
     *
     * @param scaleStart  the scale start
     * @param scaleEnd    the scale end
     */
    public void setScaleY(final float scaleStart, final float scaleEnd) {
        final long startTime = System.currentTimeMillis();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                float currentTime = (System.currentTimeMillis() - startTime);
                float progress = currentTime / mAnimationDuration;
                if (progress > 1) {
                    progress = 1;
                }
                float value = mInterpolator.getInterpolation(progress);
                float scale = scaleStart + value * (scaleEnd - scaleStart);
                // Same timing, clamp and completion rules as setScaleX, applied on the Y axis.
                mView.setScaleY(scale);


                if (progress < 1) {
                    mView.post(this);
                } else {
                    if (mIViewAnimation != null) {
                        mIViewAnimation.onFinished();
                    }
                }
            }
        };
        mView.post(runnable);
    }

    /**
     * Sets the size.
     *
     * @param widthStart   the width start
     * @param widthEnd     the width end
     * @param heightStart  the height start
     * @param heightEnd    the height end
     */
    public void setSize(final float widthStart, final float widthEnd, final float heightStart, final float heightEnd) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one; the animation clock starts only after mDelay, because setSizeProcess
        // records its own start time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSizeProcess(widthStart, widthEnd, heightStart, heightEnd);
            }
        }, mDelay);
    }

    /**
     * Width, height and Y scale all come from one eased fraction so they move in step; the X scale
     * is not touched.
     */
    public void setSizeAndScale(final float widthStart, final float widthEnd, final float heightStart, final float heightEnd, final float scaleStart, final float scaleEnd) {
        final long startTime = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                float currentTime = (System.currentTimeMillis() - startTime);
                float progress = currentTime / mAnimationDuration;
                if (progress > 1) {
                    progress = 1;
                }
                float sizeValue = mInterpolator.getInterpolation(progress);
                float width = widthStart + sizeValue * (widthEnd - widthStart);
                float height = heightStart + sizeValue * (heightEnd - heightStart);

                float scale = scaleStart + sizeValue * (scaleEnd - scaleStart);

                // Casts truncate toward zero, e.g. a width of 150.9 becomes 150 px; at progress 1
                // whole-number end arguments are reached exactly.
                setSize((int) width, (int) height);

                mView.setScaleY(scale);

                if (progress < 1) {
                    mView.post(this);
                } else {
                    if (mIViewAnimation != null) {
                        mIViewAnimation.onFinished();
                    }
                }


            }
        };
        mView.post(runnable);
    }


    /**
     * Same loop as setSizeAndScale without the scale; calling it directly skips mDelay.
     */
    public void setSizeProcess(final float widthStart, final float widthEnd, final float heightStart, final float heightEnd) {
        final long startTime = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                float currentTime = (System.currentTimeMillis() - startTime);
                float progress = currentTime / mAnimationDuration;
                if (progress > 1) {
                    progress = 1;
                }
                float sizeValue = mInterpolator.getInterpolation(progress);
                float width = widthStart + sizeValue * (widthEnd - widthStart);
                float height = heightStart + sizeValue * (heightEnd - heightStart);

                setSize((int) width, (int) height);

                if (progress < 1) {
                    mView.post(this);
                } else {
                    if (mIViewAnimation != null) {
                        mIViewAnimation.onFinished();
                    }
                }


            }
        };
        mView.post(runnable);
    }


}
