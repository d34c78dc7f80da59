/*
 * Click handler shared by the aspect ratio fragment's two buttons: the fragment builds a type 0
 * listener for its start button and a type 1 listener for its end button.
 */
package aspectratio.ui;

import events.EventBus;

import android.view.View;

public final class AspectRatioClickListener implements View.OnClickListener {

    public final int type;
    public final AspectRatioFragment fragment;

    public AspectRatioClickListener(AspectRatioFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every type first calls R on the fragment manager and then posts on the EventBus; only
        // type 0 posts an AspectRatioSelectedEvent, carrying the fragment's defaultAspectRatio.
        switch (this.type) {
            case 0: {
                AspectRatioFragment fragment = this.fragment;
                fragment.requireFragmentManager().R();
                EventBus.getInstance().post(new AspectRatioSelectedEvent(fragment.defaultAspectRatio));
                return;
            }
            default:
                this.fragment.requireFragmentManager().R();
                EventBus.getInstance().post(new com.facebook.b(17));
                return;
        }
    }
}
