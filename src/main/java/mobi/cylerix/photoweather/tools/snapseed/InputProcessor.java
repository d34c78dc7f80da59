/*
 * Base touch listener that splits each MotionEvent by action into overridable hooks, tracks finger
 * velocity, and feeds the event to move, rotate and scale detectors whose listeners subclasses
 * supply. onTouch runs onPreTouch, the action hook, each enabled detector, innerTouch and
 * onPostTouch, in that order. Listeners added with addOnActionDownUpListener hear down, up and
 * cancel.
 */
package mobi.cylerix.photoweather.tools.snapseed;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.almeros.android.multitouch.RotateGestureDetector;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.commonjava.math.Vector2;

public abstract class InputProcessor implements View.OnTouchListener {

    public static final String KEY_MOVE_GESTURE_DETECTOR_ENABLED = "move_gesture_detector_enabled";
    public static final String KEY_ROTATE_GESTURE_DETECTOR_ENABLED = "rotate_gesture_detector_enabled";
    public static final String KEY_SCALE_GESTURE_DETECTOR_ENABLED = "scale_gesture_detector_enabled";
    private final Context context;

    /**
     * True by default, and loadArguments can switch each one off.
     */
    protected boolean moveGestureDetectorEnabled;
    protected boolean rotateGestureDetectorEnabled;
    protected boolean scaleGestureDetectorEnabled;

    /**
     * Created on the first ACTION_DOWN and null until then, so getLastVelocity and onActionMove
     * need a down first.
     */
    private VelocityTracker velocityTracker;
    private final ScaleGestureDetector scaleGestureDetector;
    private final RotateGestureDetector rotateGestureDetector;
    private final MoveGestureDetector moveGestureDetector;
    private List<OnActionListener> actionDownUpListenerList = new ArrayList<>();

    public InputProcessor(Context context) {
        this.context = context;
        // These abstract factories run during this constructor, before any subclass constructor
        // body, so their implementations must not rely on subclass fields being set yet.
        moveGestureDetector = new MoveGestureDetector(context, getOnMoveGestureDetector());
        rotateGestureDetector = new RotateGestureDetector(context, getOnRotateGestureDetector());
        scaleGestureDetector = new ScaleGestureDetector(context, getOnScaleGestureDetector());
        moveGestureDetectorEnabled = true;
        rotateGestureDetectorEnabled = true;
        scaleGestureDetectorEnabled = true;
    }

    public void addOnActionDownUpListener(OnActionListener onActionListener){
        actionDownUpListenerList.add(onActionListener);
    }

    protected Context getContext() {
        return context;
    }

    public Vector2 getLastVelocity(int index, Vector2 vector2) {
        // The units argument 1000 gives pixels per second, and the index is passed as a pointer
        // id. The velocity reflects the moves added since the last down or clear.
        velocityTracker.computeCurrentVelocity(1000);
        return vector2.set(velocityTracker.getXVelocity(index),velocityTracker.getYVelocity(index));
    }

    public Vector2 getLastVelocity(Vector2 vector2) {
        velocityTracker.computeCurrentVelocity(1000);
        return vector2.set(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
    }

    protected abstract MoveGestureDetector.OnMoveGestureListener getOnMoveGestureDetector();
    protected abstract RotateGestureDetector.OnRotateGestureListener getOnRotateGestureDetector();
    protected abstract ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureDetector();

    protected void innerTouch(MotionEvent motionEvent) {
    }

    /**
     * A null bundle keeps the defaults, but a bundle missing a key disables that detector, unlike
     * the constructor, which enables all three.
     */
    public void loadArguments(Bundle bundle) {
        if (bundle != null) {
            moveGestureDetectorEnabled = bundle.getBoolean(KEY_MOVE_GESTURE_DETECTOR_ENABLED, false);
            rotateGestureDetectorEnabled = bundle.getBoolean(KEY_ROTATE_GESTURE_DETECTOR_ENABLED, false);
            scaleGestureDetectorEnabled = bundle.getBoolean(KEY_SCALE_GESTURE_DETECTOR_ENABLED, false);
        }
    }

    protected void onActionCancel(MotionEvent motionEvent) {
        if (actionDownUpListenerList != null){
            for (OnActionListener onActionListener: actionDownUpListenerList) {
                onActionListener.onActionCancel(motionEvent);
            }
        }
        // Clearing drops the cancelled gesture's samples, and any error is printed rather than
        // passed on.
        try {
            if (velocityTracker != null){
                velocityTracker.clear();
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    protected void onActionDown(MotionEvent motionEvent) {
        if (actionDownUpListenerList != null){
            for (OnActionListener onActionListener: actionDownUpListenerList) {
                onActionListener.onActionDown(motionEvent);
            }
        }
        // Reuses one tracker across gestures, clearing old samples so the velocity covers only the
        // new gesture.
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(motionEvent);
    }

    protected void onActionPointerDown(MotionEvent motionEvent) {
    }

    protected void onActionMove(MotionEvent motionEvent) {
        // Only down and move events are added and ACTION_UP is not, so a velocity read after the
        // finger lifts covers the moves before it.
        velocityTracker.addMovement(motionEvent);
    }

    protected void onActionPointerUp(MotionEvent motionEvent) {
    }

    /**
     * Only notifies listeners; the tracker keeps its samples until the next down or cancel, so
     * getLastVelocity still works after release.
     */
    protected void onActionUp(MotionEvent motionEvent) {
        if (actionDownUpListenerList != null){
            for (OnActionListener onActionListener: actionDownUpListenerList) {
                onActionListener.onActionUp(motionEvent);
            }
        }
    }

    protected void onPostTouch() {
    }

    protected void onPreTouch() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        onPreTouch();

        // ACTION_MASK strips the pointer index bits, so a second finger's POINTER_DOWN matches its
        // case. Other actions reach only the detectors.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onActionPointerDown(motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onActionPointerUp(motionEvent);
                break;
            case MotionEvent.ACTION_CANCEL:
                onActionCancel(motionEvent);
                break;
        }

        // The detectors get every event, including the down and the cancel, so their own gesture
        // state stays in step with the hooks above.
        if (moveGestureDetectorEnabled) {
            moveGestureDetector.onTouchEvent(motionEvent);
        }
        if (rotateGestureDetectorEnabled) {
            rotateGestureDetector.onTouchEvent(motionEvent);
        }
        if (scaleGestureDetectorEnabled) {
            scaleGestureDetector.onTouchEvent(motionEvent);
        }

        innerTouch(motionEvent);

        onPostTouch();

        // Returning false leaves the event unconsumed. Under Android's touch rules, the view then
        // receives the rest of a gesture only if its own handling consumes the ACTION_DOWN.
        return false;
    }

}
