/*
 * Drives a target view's position, rotation and scale from touch gestures, keeps it within its
 * parent and copies the result onto follower views. onTouch adds each event to a VelocityTracker
 * and, on down and pointer-down, snapshots the target's transform into translation, rotation and
 * scale. It then feeds the event to the enabled move, rotate and scale detectors and writes the
 * working transform back to the target, clamping position, snapping rotation and clamping scale.
 * Overlay item holders are animated, and their touch interception is toggled, at gesture start and
 * end; syncViews then copies the target's transform to every follower.
 */
package gesture2;

import androidx.core.math.MathUtils;

import gesture.DragListener;
import gesture.ScaleListener;
import gesture.TransformGestureListener;

import overlay.OverlayItemHolder;
import velratra.PhotoOverlayController;

import app.binding.OverlayMode;

import detectors.DragGestureDetector;
import detectors.TransformGestureDetector;

import mobi.cylerix.commonjava.math.Vector3;
import mobi.cylerix.commonjava.math.Vector2;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

import mobi.cylerix.commonandroid.widget.InterceptTouchEventFrameLayout;

public final class DragTouchListener implements View.OnTouchListener {
    public final Activity activity;
    /**
     * Gets each event only while moveDetectorEnabled is true, and its listener is built with this
     * object; the other two detectors work the same way with their own flags.
     */
    public final TransformGestureDetector moveDetector;
    public boolean moveDetectorEnabled;

    public final DragGestureDetector rotateDetector;
    public boolean rotateDetectorEnabled;
    public final ScaleGestureDetector scaleDetector;
    public boolean pinchEnabled;

    /**
     * Bounds for position clamping; it must be non-null whenever target is set, since onTouch
     * reads it without a check.
     */
    public ViewGroup parent;
    /**
     * When target is null, onTouch skips the snapshot and apply steps; views must then be empty,
     * because syncViews reads target for every follower.
     */
    public View target;

    /**
     * Followers that are given the target's position, rotation and scale after every event.
     */
    public final ArrayList<View> views;
    public boolean hardwareLayerEnabled;

    /**
     * Working transform: taken from the target on down and pointer-down and written back at the
     * end of each event; rotation.x and rotation.y are applied to the target but never taken from
     * it.
     */
    public Vector2 translation;
    public Vector3 rotation;
    public Vector2 scale;

    /**
     * Refilled from the target on each event; its width and height set the clamp margins.
     */
    public final Rect hitRect;

    /**
     * Fraction of the hit rect used as a margin on each axis; null means a margin of 0.
     */
    public Vector2 marginFactor;
    public boolean moveXEnabled;
    public boolean moveYEnabled;
    public boolean rotateXEnabled;
    public boolean rotateYEnabled;
    public boolean constrainX;
    public boolean constrainY;

    public final ArrayList xConstraints;
    public final ArrayList yConstraints;
    /**
     * Overlay holders, iterated as OverlayItemHolder on down, up and cancel.
     */
    public final ArrayList itemHolders = new ArrayList<>();
    /**
     * After each event, peakVelocity holds the largest-magnitude component on each axis over all
     * pointers; velocity is scratch space for each pointer's reading.
     */
    public final Vector2 peakVelocity;
    public final Vector2 velocity;

    public VelocityTracker velocityTracker;
    public boolean rotateZEnabled;
    public boolean scaleXEnabled;
    public boolean scaleYEnabled;

    public DragTouchListener(final Activity activity) {
        this.activity = activity;
        // Each gesture listener receives this object, which gives it access to the public
        // transform fields.
        this.moveDetector = new TransformGestureDetector(activity, new TransformGestureListener(this, 1));
        this.rotateDetector = new DragGestureDetector(activity, new DragListener(this, 1));
        scaleDetector = new ScaleGestureDetector(activity, new ScaleListener(this, 1));
        moveDetectorEnabled = true;
        rotateDetectorEnabled = true;
        pinchEnabled = true;
        views = new ArrayList<>();
        hardwareLayerEnabled = true;
        translation = new Vector2();
        rotation = new Vector3();
        // Scale starts at identity, (1, 1), and the margin defaults to half the hit rect on each
        // axis.
        scale = new Vector2(1.0f, 1.0f);
        hitRect = new Rect();
        marginFactor = new Vector2(0.5f, 0.5f);
        moveXEnabled = true;
        moveYEnabled = true;
        rotateXEnabled = false;
        rotateYEnabled = false;
        rotateZEnabled = true;
        scaleXEnabled = true;
        scaleYEnabled = true;
        xConstraints = new ArrayList<>();
        yConstraints = new ArrayList<>();
        new ArrayList<>();
        velocity = new Vector2();
        peakVelocity = new Vector2();
        // Screen diagonal in inches; the result is not used.
        final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        final int widthPixels = displayMetrics.widthPixels;
        final int heightPixels = displayMetrics.heightPixels;
        final double widthInches = (double) widthPixels / displayMetrics.xdpi;
        final double heightInches = (double) heightPixels / displayMetrics.ydpi;
        Math.sqrt(Math.pow(heightInches, 2.0) + Math.pow(widthInches, 2.0));
    }

    /**
     * Copies X, Y, the rotations and the scale from the target; X and Y are in each view's
     * parent's coordinates, so a follower lines up only if its parent has the same origin as the
     * target's parent.
     */
    public final void syncViews() {
        for (int i = 0; i < this.views.size(); ++i) {
            final View view = this.views.get(i);
            view.setX(this.target.getX());
            view.setY(this.target.getY());
            view.setRotationX(this.target.getRotationX());
            view.setRotationY(this.target.getRotationY());
            view.setRotation(this.target.getRotation());
            view.setScaleX(this.target.getScaleX());
            view.setScaleY(this.target.getScaleY());
        }
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The tracker is obtained on the first event of a gesture and released when it ends.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        // Every event, including up and cancel, is added before the velocities are read further
        // down.
        this.velocityTracker.addMovement(motionEvent);
        // Masking drops the pointer index, so ACTION_POINTER_DOWN is any extra finger going down,
        // whatever its index.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // For each holder, animateVisibility(…, false) plays, and the activity's
                // InterceptTouchEventFrameLayout, if found, is set to intercept until up or cancel
                // turns that off.
                if (this.itemHolders != null) {
                    for (OverlayItemHolder holder : (ArrayList<OverlayItemHolder>) this.itemHolders) {
                        OverlayItemHolder.playTogether(holder.animateVisibility(2131363494, false));
                        final InterceptTouchEventFrameLayout interceptTouchEventFrameLayout =
                            (InterceptTouchEventFrameLayout) holder.controller.getActivity().findViewById(2131362138);
                        if (interceptTouchEventFrameLayout != null) {
                            interceptTouchEventFrameLayout.setInterceptTouchEvent(true);
                        }
                    }
                }
                // A hardware layer is set at touch down and dropped at touch up or cancel; both
                // changes happen only when hardwareLayerEnabled is true.
                if (this.target != null && this.hardwareLayerEnabled && this.target.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                    this.target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                // Snapshot at down, so the working transform starts from where the view is now
                // rather than from values left by the previous gesture.
                if (this.target != null) {
                    this.translation.x = this.target.getX();
                    this.translation.y = this.target.getY();
                    this.rotation.z = this.target.getRotation();
                    this.scale.x = this.target.getScaleX();
                    this.scale.y = this.target.getScaleY();
                }
                break;
            // Reverses the down step for each holder (visibility true, interception off) and
            // switches a controller in MOVE_Y back to NONE.
            case MotionEvent.ACTION_UP:
                if (this.itemHolders != null) {
                    for (OverlayItemHolder holder : (ArrayList<OverlayItemHolder>) this.itemHolders) {
                        OverlayItemHolder.playTogether(holder.animateVisibility(2131363494, true));
                        final PhotoOverlayController controller = holder.controller;
                        final InterceptTouchEventFrameLayout interceptTouchEventFrameLayout =
                            (InterceptTouchEventFrameLayout) controller.getActivity().findViewById(2131362138);
                        if (interceptTouchEventFrameLayout != null) {
                            interceptTouchEventFrameLayout.setInterceptTouchEvent(false);
                        }
                        if (controller.getState() == OverlayMode.MOVE_Y) {
                            controller.applyState(OverlayMode.NONE);
                        }
                    }
                }
                if (this.target != null && this.hardwareLayerEnabled && this.target.getLayerType() != View.LAYER_TYPE_NONE) {
                    this.target.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                break;
            // Moves need no bookkeeping here; they still reach the detectors and the apply step
            // below.
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                // Same as ACTION_UP, except that a second animateVisibility call plays together
                // with the first.
                if (this.itemHolders != null) {
                    for (OverlayItemHolder holder : (ArrayList<OverlayItemHolder>) this.itemHolders) {
                        OverlayItemHolder.playTogether(holder.animateVisibility(2131363494, true), holder.animateVisibility(2131362138, true));
                        final InterceptTouchEventFrameLayout interceptTouchEventFrameLayout =
                            (InterceptTouchEventFrameLayout) holder.controller.getActivity().findViewById(2131362138);
                        if (interceptTouchEventFrameLayout != null) {
                            interceptTouchEventFrameLayout.setInterceptTouchEvent(false);
                        }
                        if (holder.controller.getState() == OverlayMode.MOVE_Y) {
                            holder.controller.applyState(OverlayMode.NONE);
                        }
                    }
                }
                if (this.target != null && this.hardwareLayerEnabled && this.target.getLayerType() != View.LAYER_TYPE_NONE) {
                    this.target.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Snapshot again when another finger lands, so the working transform restarts from
                // the current state for the new pointer count.
                if (this.target != null) {
                    this.translation.x = this.target.getX();
                    this.translation.y = this.target.getY();
                    this.rotation.z = this.target.getRotation();
                    this.scale.x = this.target.getScaleX();
                    this.scale.y = this.target.getScaleY();
                }
                break;
        }
        // Detectors run after the switch, so on down and pointer-down the snapshot is already in
        // place when they see the event.
        if (this.moveDetectorEnabled) {
            this.moveDetector.onTouchEvent(motionEvent);
        }
        if (this.rotateDetectorEnabled) {
            this.rotateDetector.onTouchEvent(motionEvent);
        }
        if (this.pinchEnabled) {
            this.scaleDetector.onTouchEvent(motionEvent);
        }
        final View target = this.target;
        if (target != null) {
            // getHitRect gives the target's bounds in its parent, including scale and rotation, so
            // the margins below follow its current on-screen size.
            target.getHitRect(this.hitRect);
            final Vector2 peakVelocity = this.peakVelocity;
            final int pointerId = motionEvent.getPointerId(0);
            final Vector2 velocity = this.velocity;
            // Units of 1000 give pixels per second; pointer index 0 seeds the peak, so the loop
            // replaces a component only when another pointer is faster on that axis.
            this.velocityTracker.computeCurrentVelocity(1000);
            final float xVelocity = this.velocityTracker.getXVelocity(pointerId);
            final float yVelocity = this.velocityTracker.getYVelocity(pointerId);
            velocity.x = xVelocity;
            velocity.y = yVelocity;
            peakVelocity.getClass();
            peakVelocity.x = velocity.x;
            peakVelocity.y = velocity.y;
            // E.g. pointers at (300, -50) and (-400, 20) px/s give a peak of (-400, -50): each
            // axis keeps the sign of its largest magnitude.
            for (int pointerCount = motionEvent.getPointerCount(), i = 0; i < pointerCount; ++i) {
                final int pointerId2 = motionEvent.getPointerId(i);
                this.velocityTracker.computeCurrentVelocity(1000);
                final float xVelocity2 = this.velocityTracker.getXVelocity(pointerId2);
                final float yVelocity2 = this.velocityTracker.getYVelocity(pointerId2);
                velocity.x = xVelocity2;
                velocity.y = yVelocity2;
                if (Math.abs(velocity.x) > Math.abs(peakVelocity.x)) {
                    peakVelocity.x = velocity.x;
                }
                if (Math.abs(velocity.y) > Math.abs(peakVelocity.y)) {
                    peakVelocity.y = velocity.y;
                }
            }
            if (this.target != null) {
                Math.abs(peakVelocity.x);
                final float halfWidth = 0.5f * this.target.getWidth();
                if (this.constrainX) {
                    final Iterator iterator = this.xConstraints.iterator();
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw new UnsupportedOperationException();
                        }
                        throw new ClassCastException();
                    }
                }
                float marginX;
                if (this.marginFactor != null) {
                    marginX = this.hitRect.width() * this.marginFactor.x;
                }
                else {
                    marginX = 0.0f;
                }
                // Clamps X to [parent.x - halfWidth + marginX, parent.x + parent.width - halfWidth
                // - marginX]; e.g. with the parent at 0 and 1000 wide, an unscaled 200-wide target
                // gives halfWidth 100 and marginX 100, so X lies in [0, 800] and the view stays
                // fully inside.
                this.target.setX(MathUtils.clamp(this.translation.x, this.parent.getX() - halfWidth + marginX, this.parent.getX() + this.parent.getWidth() - halfWidth - marginX));
            }
            if (this.target != null) {
                Math.abs(peakVelocity.y);
                final float halfHeight = 0.5f * this.target.getHeight();
                if (this.constrainY) {
                    final Iterator iterator = this.yConstraints.iterator();
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw new UnsupportedOperationException();
                        }
                        throw new ClassCastException();
                    }
                }
                float marginY;
                if (this.marginFactor != null) {
                    marginY = this.marginFactor.y * this.hitRect.height();
                }
                else {
                    marginY = 0.0f;
                }
                // Same rule on Y; with marginFactor null the margin is 0, so only the view's
                // centre is kept inside, e.g. parent height 1000 and view height 200 give Y in
                // [-100, 900].
                this.target.setY(MathUtils.clamp(this.translation.y, this.parent.getY() - halfHeight + marginY, this.parent.getY() + this.parent.getHeight() - halfHeight - marginY));
            }
            // rotation.x and rotation.y are applied without being snapshotted, so they hold
            // whatever was last assigned to them.
            this.target.setRotationX(this.rotation.x);
            this.target.setRotationY(this.rotation.y);
            final View rotatedView = this.target;
            final float rotationZ = this.rotation.z;
            // Snap to the nearest multiple of 90 degrees when within 2 degrees of it.
            final float snapped = (float) Math.round(rotationZ / 90.0f) * 90.0f;
            // E.g. 88.5 rounds to 90 and lies 1.5 away, so 90 is used; 87.5 lies 2.5 away and is
            // kept.
            rotatedView.setRotation(Math.abs(snapped - rotationZ) < 2.0f ? snapped : rotationZ);
            // A zero or negative scale is raised to Float.MIN_VALUE, the smallest positive float,
            // so the view cannot be collapsed to zero or mirrored.
            this.target.setScaleX(MathUtils.clamp(this.scale.x, Float.MIN_VALUE, Float.MAX_VALUE));
            this.target.setScaleY(MathUtils.clamp(this.scale.y, Float.MIN_VALUE, Float.MAX_VALUE));
        }
        // Runs on every event, even when target is null.
        this.syncViews();
        // The tracker is released after the apply step, because the up event's velocities are read
        // above first.
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs.
        return false;
    }
}
