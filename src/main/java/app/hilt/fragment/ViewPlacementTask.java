/*
 * Places a view in a container in two passes: a kind-0 task requests layout and posts a kind-1
 * task to the view, so the size is read on a later turn of the view's queue. The kind-1 task
 * centers the view on PlacementState's relative coordinates, applies its rotation and scale, shows
 * it and records it on the WidgetController.
 */
package app.hilt.fragment;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import placement.PlacementState;

public final class ViewPlacementTask implements Runnable
{
    /**
     * Fixed by the constructor used: 1 for the first, 0 for the second.
     */
    public final int kind;
    public final PlacementState state;
    public final FrameLayout container;
    public final WidgetController holder;
    public final View view;

    public ViewPlacementTask(PlacementState layoutData, FrameLayout frameLayout, WidgetController stickerControllerObject, View view) {
        this.kind = 1;
        this.state = layoutData;
        this.container = frameLayout;
        this.holder = stickerControllerObject;
        this.view = view;
    }

    public ViewPlacementTask(View view, PlacementState layoutInfo, FrameLayout frameLayout, WidgetController object) {
        this.kind = 0;
        this.view = view;
        this.state = layoutInfo;
        this.container = frameLayout;
        this.holder = object;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                // Lay the view out first, then position it on the next frame
                this.view.requestLayout();
                this.view.post(new ViewPlacementTask(this.state, this.container, this.holder, this.view));
                break;
            default:
                // Relative coordinates times the container size give the view's center; 0.5, 0.25
                // in a 1000x800 container gives 500, 200, and a 200x100 hit rect puts the view at
                // x 400, y 150.
                float centerX = this.state.relativeX * ((float) this.container.getWidth());
                float centerY = this.state.relativeY * ((float) this.container.getHeight());
                Rect hitRect = this.holder.hitRect;
                // The holder's Rect is reused as scratch space and is measured before this task
                // sets rotation and scale.
                this.view.getHitRect(hitRect);
                this.view.setX(centerX - (((float) hitRect.width())) * 0.5f);
                this.view.setY(centerY - (((float) hitRect.height())) * 0.5f);
                this.view.setRotation(this.state.rotation);
                this.view.setScaleX(this.state.scale.x);
                this.view.setScaleY(this.state.scale.y);
                this.view.setVisibility(0);
                this.holder.selectedView = this.view;
                this.holder.syncTransform(this.view);
                return;
        }
    }
}
