/*
 * Base for gesture transforms of one target view: it keeps the target and its parent, gives the
 * target a hardware layer for the length of a gesture when enabled, and after each touch copies
 * the target's position, rotation and scale to follower views.
 */
package mobi.cylerix.photoweather.tools.snapseed;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewTransformBase extends InputProcessor {
    public static final String KEY_HARDWARE_ACCELERATION_ENABLED = "hardware_acceleration_enabled";

    protected ViewGroup parent;
    protected View target;
    protected List<View> viewList = new ArrayList<>();
    /**
     * Starts true, but loadArguments sets it to false when a bundle lacks the key.
     */
    protected boolean hardwareAccelerationEnabled = true;

    public ViewTransformBase(Context context) {
        super(context);
    }

    public void addViewToFollowTarget(View view) {
        viewList.add(view);
    }

    public void clearViewListToFollowTarget() {
        viewList.clear();
    }

    public View getTarget() {
        return target;
    }

    @Override
    public void loadArguments(Bundle arguments) {
        super.loadArguments(arguments);

        if (arguments != null) {
            hardwareAccelerationEnabled = arguments.getBoolean(KEY_HARDWARE_ACCELERATION_ENABLED, false);
        }
    }

    @Override
    protected void onActionDown(MotionEvent event) {
        super.onActionDown(event);

        // The layer is added on down and removed on up, so it lasts only for the gesture; the type
        // checks skip redundant calls.
        if (target != null && hardwareAccelerationEnabled && target.getLayerType() != View.LAYER_TYPE_HARDWARE) {
            target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onActionUp(MotionEvent event) {
        super.onActionUp(event);

        if (target != null && hardwareAccelerationEnabled && target.getLayerType() != View.LAYER_TYPE_NONE) {
            target.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    @Override
    protected void onPostTouch() {
        super.onPostTouch();

        // Followers receive the target's absolute X and Y plus each rotation and scale value.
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
    }

    public void setTarget(View view) {
        if (view != null) {
            this.target = view;
            // The parent is cast to ViewGroup; a null view clears both target and parent.
            parent = (ViewGroup) target.getParent();
        }
        else {
            this.target = null;
            this.parent = null;
        }
    }

}
