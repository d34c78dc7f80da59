/*
 * Forwards touches on an ad image view to its container's session as AdMessage events. Each event
 * carries the touch point in both view and container coordinates. Code outside this class fills in
 * the public fields; containerX and containerY offset touches into container space, and viewWidth
 * and viewHeight bound the hit test. isMessageForView lets other code route incoming messages to
 * the matching view. onTouchEvent claims the six pointer actions it handles and builds one payload
 * per event. For finger-up events it first points the service locator's holder at this session,
 * then reports "ended" for a lift inside the view and "cancelled" for one outside.
 */
package app.tasks;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import core.ServiceLocator;

import static util.JsonUtils.putInt;
import static util.JsonUtils.putString;

public final class AdTouchView extends ImageView {
    public String adSessionId;
    public int viewId;
    public String viewName;
    public int containerX;
    public int containerY;
    public int viewWidth;
    public int viewHeight;
    public boolean isTouchActive;
    public boolean isVisible;
    public boolean isOpaque;
    public AdContainer adContainer;

    /**
     * True only when id matches viewId, container_id matches the container's adContainerId, and
     * ad_session_id matches the container's session id. The container's session id is used here,
     * not this view's own adSessionId field.
     */
    public static boolean isMessageForView(
            AdTouchView instance,
            AdMessage message
    ) {
        var data = message.data;
        return data.getInt("id") == instance.viewId &&
                data.getInt("container_id") == instance.adContainer.adContainerId &&
                data.getString("ad_session_id").equals(instance.adContainer.adSessionId);
    }

    public AdTouchView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        var serviceLocator = ServiceLocator.get();
        var binding = serviceLocator.getBinding();
        // The mask strips the pointer-index bits, so events for a second finger still match the
        // POINTER_DOWN and POINTER_UP cases.
        var action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                var x = (int) event.getX();
                var y = (int) event.getY();
                // The payload starts from the first pointer. For example, a touch at (10, 20) with
                // containerX 100 and containerY 50 gives container_x 110 and container_y 70. The
                // pointer cases below overwrite these coordinate keys.
                var data = new JsonData();
                putInt(viewId, data, "view_id");
                putString(data, "ad_session_id", adSessionId);
                putInt(containerX + x, data, "container_x");
                putInt(containerY + y, data, "container_y");
                putInt(x, data, "view_x");
                putInt(y, data, "view_y");
                var adContainer = this.adContainer;
                // "id" holds the container's getId value, while view_id holds this view's viewId.
                putInt(adContainer.getId(), data, "id");
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        new AdMessage(
                                adContainer.sessionInfo,
                                data,
                                "AdContainer.on_touch_began"
                        ).send();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        new AdMessage(
                                adContainer.sessionInfo,
                                data,
                                "AdContainer.on_touch_moved"
                        ).send();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        new AdMessage(
                                adContainer.sessionInfo,
                                data,
                                "AdContainer.on_touch_cancelled"
                        ).send();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Unless the container is detached, the locator's holder is switched to
                        // the one registered for this view's session before the end event is sent.
                        if (!adContainer.isDetached) {
                            serviceLocator.holder = binding.holders.get(adSessionId);
                        }

                        // The bounds are strict. A lift at x or y equal to 0, or at exactly the
                        // width or height, counts as outside and is reported as cancelled.
                        if (x > 0 && x < viewWidth && y > 0 && y < viewHeight) {
                            new AdMessage(
                                    adContainer.sessionInfo,
                                    data,
                                    "AdContainer.on_touch_ended"
                            ).send();
                        } else {
                            new AdMessage(
                                    adContainer.sessionInfo,
                                    data,
                                    "AdContainer.on_touch_cancelled"
                            ).send();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // Reads the index of the finger that changed from the action's upper bits,
                        // so the coordinates describe that finger rather than the first one.
                        var pointerIndex =
                                (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
                                        >>
                                        MotionEvent.ACTION_POINTER_ID_SHIFT;
                        putInt((int) event.getX(pointerIndex) + containerX, data, "container_x");
                        putInt((int) event.getY(pointerIndex) + containerY, data, "container_y");
                        putInt((int) event.getX(pointerIndex), data, "view_x");
                        putInt((int) event.getY(pointerIndex), data, "view_y");
                        new AdMessage(
                                adContainer.sessionInfo,
                                data,
                                "AdContainer.on_touch_began"
                        ).send();
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        var pointerIndex =
                                (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
                                        >>
                                        MotionEvent.ACTION_POINTER_ID_SHIFT;
                        // The hit test uses this pointer's position, not the first pointer's x and
                        // y recorded above.
                        var pointerX = (int) event.getX(pointerIndex);
                        var pointerY = (int) event.getY(pointerIndex);
                        putInt((int) event.getX(pointerIndex) + containerX, data, "container_x");
                        putInt((int) event.getY(pointerIndex) + containerY, data, "container_y");
                        putInt((int) event.getX(pointerIndex), data, "view_x");
                        putInt((int) event.getY(pointerIndex), data, "view_y");

                        // This follows the same rule as a single-finger lift: the holder is
                        // updated only while the container is attached.
                        if (!adContainer.isDetached) {
                            serviceLocator.holder = binding.holders.get(adSessionId);
                        }

                        if (pointerX > 0 && pointerX < viewWidth && pointerY > 0 && pointerY < viewHeight) {
                            new AdMessage(
                                    adContainer.sessionInfo,
                                    data,
                                    "AdContainer.on_touch_ended"
                            ).send();
                        } else {
                            new AdMessage(
                                    adContainer.sessionInfo,
                                    data,
                                    "AdContainer.on_touch_cancelled"
                            ).send();
                        }

                        break;
                    }
                }

                // Returning true consumes the gesture, so the later move and up events keep coming
                // to this view.
                return true;
            }
        }

        // Any other action, such as hover, is reported as not consumed.
        return false;
    }
}
