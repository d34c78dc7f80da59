/*
 * Turns touch gestures into a position, rotation and scale for a target view inside its parent,
 * with optional snapping of the target's center to guidelines. The move, rotate and scale detector
 * listeners only add to the position, rotation and scale fields. innerTouch then finds the fastest
 * pointer velocity, locks or releases a guideline on each axis, clamps position and scale, and
 * writes everything to the target. Each pointer-down event re-reads these fields from the target
 * and drops any lock, so every gesture starts from what is displayed. Save and restore keep the
 * target's center as a fraction of the parent size, so the state carries across parent sizes.
 */
package mobi.cylerix.photoweather.tools.snapseed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.almeros.android.multitouch.RotateGestureDetector;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.commonandroid.util.ScreenUtils;
import mobi.cylerix.commonjava.math.Math2;
import mobi.cylerix.commonjava.math.Vector2;
import mobi.cylerix.commonjava.math.Vector3;

public class SnapseedTransform extends ViewTransformBase {
    /**
     * Bundle keys read by loadArguments; each boolean key reads as false when it is absent from
     * the bundle.
     */
    public static final String KEY_INSET_FACTOR = "inner_factor";
    public static final String KEY_MOVE_X_ENABLED = "move_x_enabled";
    public static final String KEY_MOVE_Y_ENABLED = "move_y_enabled";
    public static final String KEY_ROTATE_X_ENABLED = "rotate_x_enabled";
    public static final String KEY_ROTATE_Y_ENABLED = "rotate_y_enabled";
    public static final String KEY_ROTATE_Z_ENABLED = "rotate_z_enabled";
    public static final String KEY_SCALE_X_ENABLED = "scale_x_enabled";
    public static final String KEY_SCALE_Y_ENABLED = "scale_Y_enabled";
    public static final String KEY_HORIZONTAL_SNAP_ENABLED = "horizontal_snap_enabled ";
    public static final String KEY_VERTICAL_SNAP_ENABLED = "vertical_snap_enabled";
    /**
     * Float.MIN_VALUE is the smallest positive float, so with these defaults the scale clamp in
     * innerTouch only keeps scale above zero.
     */
    private static float DEFAULT_MIN_SCALE = Float.MIN_VALUE;
    private static float DEFAULT_MAX_SCALE = Float.MAX_VALUE;
    /**
     * Seeded from the target's X and Y and moved by drag deltas; innerTouch clamps or snaps only
     * the value it writes to the target, so this field can run past the bounds.
     */
    private Vector2 position = new Vector2();
    private Vector3 rotation = new Vector3();
    private Vector2 scale = new Vector2(1, 1);
    private Rect hitRect = new Rect();
    /**
     * Fraction of the target's hit rect that must stay inside the parent; loadArguments can set it
     * to null, which the position code treats as zero inset.
     */
    private Vector2 insetFactor = new Vector2(0.5f, 0.5f);
    private boolean moveXEnabled = true;
    private boolean moveYEnabled = true;
    private boolean rotateXEnabled = false;
    private boolean rotateYEnabled = false;
    private boolean rotateZEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    /**
     * A drag is divided by (screen size / 256), so on a 2048 px tall screen an 80 px vertical drag
     * changes rotation.x by 10 degrees.
     */
    private float rotateXYSensitive = 256.0f;
    private float minScale = DEFAULT_MIN_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    /**
     * Sum of the negated drag deltas seen while an axis is locked; adding it back on release
     * returns position to its value when the lock began.
     */
    private float lockedPositionOffsetX;
    private float lockedPositionOffsetY;
    /**
     * Guideline coordinate that the target's center is held on while lockedX or lockedY is set.
     */
    private float lockedPositionX;
    private float lockedPositionY;
    private boolean lockedX;
    private boolean lockedY;
    private List<Guideline> verticalGuidelineList = new ArrayList<Guideline>();
    private List<Guideline> horizontalGuidelineList = new ArrayList<Guideline>();
    private List<SnapListener> snapListenerList = new ArrayList<SnapListener>();
    private Guideline lockedVerticalGuideline;
    private Guideline lockedHorizontalGuideline;
    private Vector2 lastVelocity = new Vector2();
    /**
     * Per axis, the velocity of largest magnitude among the current pointers; the same object is
     * overwritten on each event.
     */
    private Vector2 combinedVelocity = new Vector2();
    private int snapSensitiveX;
    private int snapSensitiveY;
    private boolean horizontalSnapEnabled;
    private boolean verticalSnapEnabled;

    public SnapseedTransform(Context context) {
        super(context);

        // Drag speed threshold for locking and releasing snaps, inversely proportional to the
        // reported physical display size; for example a size of 6 gives 2400 / 6 = 400 after the
        // int cast truncates.
        snapSensitiveX = (int) (20 * 120 / ScreenUtils.getDisplayPhysicalSize(context));
        snapSensitiveY = snapSensitiveX;
    }

    public void addHorizontalGuideline(Guideline horizontalGuideline) {
        horizontalGuidelineList.add(horizontalGuideline);
    }

    public void addSnapListener(SnapListener snapListener) {
        snapListenerList.add(snapListener);
    }

    public void addVerticalGuideline(Guideline verticalGuideline) {
        verticalGuidelineList.add(verticalGuideline);
    }

    /**
     * Stores the given vector as the position field and places the target so that its hit-rect
     * center lands on it.
     */
    private void applyPositionToTarget(Vector2 position) {
        this.position = position;
        setPosition(target, position, new Vector2(0.5f, 0.5f));
    }

    private void applyRotationToTarget(Vector3 rotation) {
        this.rotation = rotation;
        target.setRotationX(rotation.x);
        target.setRotationY(rotation.y);
        target.setRotation(rotation.z);
    }

    private void applyScaleToTarget(Vector2 scale) {
        this.scale = scale;
        target.setScaleX(scale.x);
        target.setScaleY(scale.y);
    }

    /**
     * Pushes the stored rotation, such as one given to setRotation, to the target without
     * rounding, then lets onPostTouch copy it to the follower views.
     */
    public void applyRotation() {
        target.setRotationX(rotation.x);
        target.setRotationY(rotation.y);
        target.setRotation(rotation.z);

        onPostTouch();
    }

    @Override
    protected MoveGestureDetector.OnMoveGestureListener getOnMoveGestureDetector() {
        return new MoveGestureDetector.SimpleOnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector detector) {
                // Only the model fields change here; innerTouch writes them to the target after
                // applying bounds and snapping.
                PointF focusDelta = detector.getFocusDelta();

                if (moveXEnabled) {
                    position.set(position.x + focusDelta.x, position.y);
                }
                if (moveYEnabled) {
                    position.set(position.x, position.y + focusDelta.y);
                }

                if (rotateXEnabled) {
                    // Dragging up (a negative delta) increases rotation.x and dragging right
                    // increases rotation.y, both divided by screen size over rotateXYSensitive.
                    rotation.x = rotation.x - focusDelta.y / (getContext().getResources().getDisplayMetrics().heightPixels / rotateXYSensitive);
                }
                if (rotateYEnabled) {
                    rotation.y = rotation.y + focusDelta.x / (getContext().getResources().getDisplayMetrics().widthPixels / rotateXYSensitive);
                }

                // While an axis is locked the target stays on the guideline, but position still
                // follows the finger; this offset records that travel so it can be undone on
                // release.
                if (lockedX) {
                    lockedPositionOffsetX -= focusDelta.x;
                }

                if (lockedY) {
                    lockedPositionOffsetY -= focusDelta.y;
                }

                return true;
            }
        };
    }

    @Override
    protected RotateGestureDetector.OnRotateGestureListener getOnRotateGestureDetector() {
        return new RotateGestureDetector.SimpleOnRotateGestureListener() {
            @Override
            public boolean onRotate(RotateGestureDetector detector) {
                if (rotateZEnabled) {
                    // Accumulates the change in angle; innerTouch rounds the displayed angle, but
                    // this field keeps the raw sum.
                    rotation.z = rotation.z - detector.getRotationDegreesDelta();
                }

                return true;
            }
        };
    }

    @Override
    protected ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureDetector() {
        return new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                if (scaleXEnabled) {
                    // Scaling is multiplicative, so a factor of 1.1 applied twice gives 1.21; the
                    // same factor goes to each enabled axis, and min/max clamping happens in
                    // innerTouch.
                    scale.x = scale.x * scaleFactor;
                }
                if (scaleYEnabled) {
                    scale.y = scale.y * scaleFactor;
                }

                return true;
            }
        };
    }

    /**
     * Decides whether the X axis locks onto or leaves a vertical guideline, then sets the target's
     * X from either the locked line or the clamped position.
     */
    private void processPositionX(Vector2 velocity) {
        float absVelocityX = Math.abs(velocity.x);
        float halfTargetWidth = 0.5f * target.getWidth();

        if (verticalSnapEnabled && !lockedX) {
            float lineX;
            // Lock onto the first guideline the target center is close to while moving slowly
            for (Guideline guideline : verticalGuidelineList) {
                // Begin measures from the parent's left edge, End from its right edge and Percent
                // as a fraction of its width; with width 1000, End 100 gives 900 and Percent 0.5
                // gives 500. Any other subclass throws.
                if (guideline instanceof BeginGuideline) {
                    lineX = guideline.position;
                }
                else if (guideline instanceof EndGuideline) {
                    lineX = parent.getWidth() - guideline.position;
                }
                else if (guideline instanceof PercentGuideline) {
                    lineX = guideline.position * parent.getWidth();
                }
                else {
                    throw new UnsupportedOperationException();
                }

                // Compares the target's center, not its left edge, with the line, and requires
                // horizontal speed below snapSensitiveX; the first match in insertion order wins.
                if (Math2.isClose(position.x + halfTargetWidth, lineX, 2f) && absVelocityX < snapSensitiveX) {
                    lockedPositionX = lineX;
                    lockedX = true;
                    lockedVerticalGuideline = guideline;

                    if (snapListenerList != null) {
                        for (SnapListener snapListener : snapListenerList) {
                            snapListener.onLockGuideline(guideline);
                        }
                    }

                    break;
                }
            }
        }
        else if (verticalSnapEnabled && lockedX && absVelocityX > snapSensitiveX) {
            // A speed exactly equal to snapSensitiveX neither locks nor releases. On release the
            // offset is added back so position returns to where it was when the lock began, and
            // then listeners are told of the unlock.
            position.set(position.x + lockedPositionOffsetX, position.y);

            lockedPositionOffsetX = 0;
            lockedX = false;

            if (snapListenerList != null) {
                for (SnapListener snapListener : snapListenerList) {
                    snapListener.onUnlockGuideline(lockedVerticalGuideline);
                }
            }
            lockedVerticalGuideline = null;
        }

        float px;
        if (lockedX) {
            // Keeps the center on the line: the left edge is the line minus half the target width.
            px = lockedPositionX - halfTargetWidth;
        }
        else {
            float innerFactorX = 0;
            if (insetFactor != null) {
                innerFactorX = hitRect.width() * insetFactor.x;
            }
            // With parent x 0 and width 1000, a target 200 wide and factor 0.5 give an inset of
            // 100 and an X range of 0 to 800, so the whole target stays inside; factor 0 lets the
            // center reach either edge.
            float minX = parent.getX() - halfTargetWidth + innerFactorX;
            float maxX = parent.getX() + parent.getWidth() - halfTargetWidth - innerFactorX;
            px = Math2.clamp(position.x, minX, maxX);
        }

        target.setX(px);
    }

    /**
     * Y counterpart of processPositionX, using horizontal guidelines, the parent height and
     * snapSensitiveY.
     */
    private void processPositionY(Vector2 velocity) {
        float absVelocityY = Math.abs(velocity.y);
        float halfTargetHeight = 0.5f * target.getHeight();

        if (horizontalSnapEnabled && !lockedY) {
            float lineY;
            for (Guideline guideline : horizontalGuidelineList) {
                if (guideline instanceof BeginGuideline) {
                    lineY = guideline.position;
                }
                else if (guideline instanceof EndGuideline) {
                    lineY = parent.getHeight() - guideline.position;
                }
                else if (guideline instanceof PercentGuideline) {
                    lineY = guideline.position * parent.getHeight();
                }
                else {
                    throw new UnsupportedOperationException();
                }

                // Same lock test as on the X axis, made against the target's vertical center.
                if (Math2.isClose(position.y + halfTargetHeight, lineY, 2f) && absVelocityY < snapSensitiveY) {
                    lockedPositionY = lineY;
                    lockedY = true;
                    lockedHorizontalGuideline = guideline;

                    if (snapListenerList != null) {
                        for (SnapListener snapListener : snapListenerList) {
                            snapListener.onLockGuideline(lockedHorizontalGuideline);
                        }
                    }

                    break;
                }
            }
        }
        else if (horizontalSnapEnabled && lockedY && absVelocityY > snapSensitiveY) {
            position.set(position.x, position.y + lockedPositionOffsetY);

            lockedPositionOffsetY = 0;
            lockedY = false;

            if (snapListenerList != null) {
                for (SnapListener snapListener : snapListenerList) {
                    snapListener.onUnlockGuideline(lockedHorizontalGuideline);
                }
            }
            lockedHorizontalGuideline = null;
        }

        float py;
        if (lockedY) {
            py = lockedPositionY - halfTargetHeight;
        }
        else {
            float insetFactorY = 0;
            if (insetFactor != null) {
                insetFactorY = hitRect.height() * insetFactor.y;
            }
            float minY = parent.getY() - halfTargetHeight + insetFactorY;
            float maxY = parent.getY() + parent.getHeight() - halfTargetHeight - insetFactorY;
            py = Math2.clamp(position.y, minY, maxY);
        }

        target.setY(py);
    }

    /**
     * @param view   must be inside ViewGroup.
     * @param factor e.g. center (0.5f, 0.5f).
     **/
    public Vector2 getPosition(View view, Vector2 factor) {
        // Writes into the shared hitRect field, which the position clamps also read; innerTouch
        // refreshes it from the target before those clamps use it.
        view.getHitRect(this.hitRect);

        // Point at the given fraction of the hit rect: left 100, width 200 and factor 0.5 give x =
        // 200.
        float x = this.hitRect.left + this.hitRect.width() * factor.x;
        float y = this.hitRect.top + this.hitRect.height() * factor.y;

        return new Vector2(x, y);
    }

    public Vector3 getRotation() {
        return this.rotation;
    }

    @Override
    protected void innerTouch(MotionEvent event) {
        super.innerTouch(event);

        // Refreshed here so the inset bounds in processPositionX and processPositionY use the
        // target's current hit rect.
        target.getHitRect(hitRect);

        // Seeds with pointer 0, then keeps per axis the larger-magnitude velocity across all
        // pointers: (3, -10) and (-8, 4) give (-8, -10).
        combinedVelocity.set(getLastVelocity(event.getPointerId(0), lastVelocity));
        for (int i = 0, size = event.getPointerCount(); i < size; i++) {
            getLastVelocity(event.getPointerId(i), lastVelocity);

            if (Math.abs(lastVelocity.x) > Math.abs(combinedVelocity.x)) {
                combinedVelocity.x = lastVelocity.x;
            }

            if (Math.abs(lastVelocity.y) > Math.abs(combinedVelocity.y)) {
                combinedVelocity.y = lastVelocity.y;
            }
        }

        processPositionX(combinedVelocity);

        processPositionY(combinedVelocity);

        target.setRotationX(rotation.x);
        target.setRotationY(rotation.y);
        // Only the displayed angle goes through Math2.roundToNearestMultiple with 90; rotation.z
        // stays raw, but the next pointer-down reads back this displayed value.
        target.setRotation(Math2.roundToNearestMultiple(rotation.z, 90, 2));

        // Scale is clamped only on the target; the scale fields keep the unclamped product.
        target.setScaleX(Math2.clamp(scale.x, minScale, maxScale));
        target.setScaleY(Math2.clamp(scale.y, minScale, maxScale));
    }

    @Override
    public void loadArguments(Bundle arguments) {
        super.loadArguments(arguments);

        if (arguments != null) {
            // Keys absent from the bundle read as false, overriding the fields' true defaults, and
            // a missing inset key sets insetFactor to null.
            moveXEnabled = arguments.getBoolean(KEY_MOVE_X_ENABLED, false);
            moveYEnabled = arguments.getBoolean(KEY_MOVE_Y_ENABLED, false);
            rotateXEnabled = arguments.getBoolean(KEY_ROTATE_X_ENABLED, false);
            rotateYEnabled = arguments.getBoolean(KEY_ROTATE_Y_ENABLED, false);
            rotateZEnabled = arguments.getBoolean(KEY_ROTATE_Z_ENABLED, false);
            scaleXEnabled = arguments.getBoolean(KEY_SCALE_X_ENABLED, false);
            scaleYEnabled = arguments.getBoolean(KEY_SCALE_Y_ENABLED, false);

            insetFactor = (Vector2) arguments.getSerializable(KEY_INSET_FACTOR);

            horizontalSnapEnabled = arguments.getBoolean(KEY_HORIZONTAL_SNAP_ENABLED, false);
            verticalSnapEnabled = arguments.getBoolean(KEY_VERTICAL_SNAP_ENABLED, false);

            // Re-seeds from the target so later gestures continue from its current transform.
            if (target != null) {
                position.x = target.getX();
                position.y = target.getY();
                rotation.z = target.getRotation();
                scale.x = target.getScaleX();
                scale.y = target.getScaleY();
            }

            lockedPositionOffsetX = 0;
            lockedPositionOffsetY = 0;
        }
    }

    @Override
    protected void onActionDown(MotionEvent event) {
        super.onActionDown(event);

        // Re-reads the fields from the target, which holds clamped, snapped and rounded values, so
        // a rounded angle or a locked position becomes the new starting point.
        position.x = target.getX();
        position.y = target.getY();
        rotation.z = target.getRotation();
        scale.x = target.getScaleX();
        scale.y = target.getScaleY();

        // Lock flags are cleared before unlockGuidelines, which tells listeners about any
        // guideline still held.
        lockedPositionOffsetX = 0;
        lockedPositionOffsetY = 0;
        lockedPositionX = 0;
        lockedPositionY = 0;
        lockedX = false;
        lockedY = false;
        unlockGuidelines();
    }

    @Override
    protected void onActionPointerDown(MotionEvent event) {
        super.onActionPointerDown(event);

        // Same reset as onActionDown, so adding a finger starts from the displayed transform with
        // no lock held.
        position.x = target.getX();
        position.y = target.getY();
        rotation.z = target.getRotation();
        scale.x = target.getScaleX();
        scale.y = target.getScaleY();

        lockedPositionOffsetX = 0;
        lockedPositionOffsetY = 0;
        lockedPositionX = 0;
        lockedPositionY = 0;
        lockedX = false;
        lockedY = false;
        unlockGuidelines();
    }

    /**
     * Sends onUnlockGuideline for each held guideline and clears the references; it does nothing
     * when neither axis holds one.
     */
    private void unlockGuidelines() {
        if (lockedVerticalGuideline != null) {
            for (SnapListener snapListener : snapListenerList) {
                snapListener.onUnlockGuideline(lockedVerticalGuideline);
            }
            lockedVerticalGuideline = null;
        }
        if (lockedHorizontalGuideline != null) {
            for (SnapListener snapListener : snapListenerList) {
                snapListener.onUnlockGuideline(lockedHorizontalGuideline);
            }
            lockedHorizontalGuideline = null;
        }
    }

    public void onRestoreInstanceState(Intent intent) {
        // State sits in a nested bundle under the "bundle" extra; nothing happens if that extra is
        // absent.
        Bundle extra = intent.getBundleExtra("bundle");
        if (extra != null) {
            onRestoreInstanceState(extra);
        }
    }

    public void onRestoreInstanceState(Bundle bundle) {
        Bundle transformState = bundle.getBundle("transform_instance_state");

        if (transformState != null) {
            Vector2 factorPosition = (Vector2) transformState.getSerializable("factorPosition");
            // The saved center is a fraction of the parent size, so (0.5, 0.5) in an 800 by 600
            // parent puts the center at (400, 300); this needs a measured parent and a stored
            // factorPosition.
            applyPositionToTarget(new Vector2(factorPosition.x * parent.getWidth(), factorPosition.y * parent.getHeight()));

            // Replaces the rotation and scale fields with the deserialized objects.
            Vector3 rotation = (Vector3) transformState.getSerializable("rotation");
            applyRotationToTarget(rotation);

            Vector2 scale = (Vector2) transformState.getSerializable("scale");
            applyScaleToTarget(scale);

            // Copies the restored transform to the follower views.
            onPostTouch();
        }
    }

    public void onSaveInstanceState(Intent intent) {
        // Reuses an existing bundle so its other entries survive, and puts it back so that a newly
        // created one gets attached.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            bundle = new Bundle();
        }

        onSaveInstanceState(bundle);

        intent.putExtra("bundle", bundle);
    }

    public void onSaveInstanceState(Bundle bundle) {
        // Reuses an existing transform state bundle so any other keys in it are kept.
        Bundle transformState = bundle.getBundle("transform_instance_state");
        if (transformState == null) {
            transformState = new Bundle();
        }

        // Stores the hit-rect center divided by the parent size: center (300, 200) in a 600 by 400
        // parent saves (0.5, 0.5).
        Vector2 position = getPosition(target, new Vector2(0.5f, 0.5f));
        position.set(position.x / (float) parent.getWidth(), position.y / (float) parent.getHeight());
        transformState.putSerializable("factorPosition", position);
        transformState.putSerializable("rotation", rotation);
        transformState.putSerializable("scale", scale);

        bundle.putBundle("transform_instance_state", transformState);
    }

    public void resetToDefaultValues() {
        // Clearing translation returns the target to its layout position; follower views then copy
        // the target as onPostTouch would, and the model fields are re-seeded.
        target.setTranslationX(0);
        target.setTranslationY(0);
        target.setRotationX(0);
        target.setRotationY(0);
        target.setRotation(0);
        target.setScaleX(1);
        target.setScaleY(1);

        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            view.setX(target.getX());
            view.setY(target.getY());
            view.setRotationX(target.getRotationX());
            view.setRotationY(target.getRotationY());
            view.setRotation(target.getRotation());
            view.setScaleX(target.getScaleX());
            view.setScaleY(target.getScaleY());
        }

        position.x = target.getX();
        position.y = target.getY();
        rotation.x = target.getRotationX();
        rotation.y = target.getRotationY();
        rotation.z = target.getRotation();
        scale.x = target.getScaleX();
        scale.y = target.getScaleY();

        lockedPositionOffsetX = 0;
        lockedPositionOffsetY = 0;
    }

    /**
     * @param view           must be inside ViewGroup.
     * @param targetPosition position to place the view at.
     * @param factor         e.g. center (0.5f, 0.5f).
     **/
    public void setPosition(View view, Vector2 targetPosition, Vector2 factor) {
        view.getHitRect(this.hitRect);

        // Inverse of getPosition: it places the view so its factor point lands on targetPosition,
        // so x 400, width 200 and factor 0.5 give setX(300).
        float x = targetPosition.x - this.hitRect.width() * factor.x;
        float y = targetPosition.y - this.hitRect.height() * factor.y;

        view.setX(x);
        view.setY(y);
    }

    /**
     * Replaces the stored vector without touching the target; applyRotation or the next touch
     * shows it.
     */
    public void setRotation(Vector3 rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setTarget(View view) {
        // view must be non-null here, because its getters are read after super.setTarget.
        super.setTarget(view);

        position.x = view.getX();
        position.y = view.getY();
        rotation.x = view.getRotationX();
        rotation.y = view.getRotationY();
        rotation.z = view.getRotation();
        scale.x = view.getScaleX();
        scale.y = view.getScaleY();
    }

}
