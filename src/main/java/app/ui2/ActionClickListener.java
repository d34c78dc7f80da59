/*
 * Routes a view click to one of two callbacks on an adapter listener, chosen by an int code fixed
 * at construction.
 */
package app.ui2;

import app.retrofit.AdapterClickListener;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final AdapterClickListener target;

    public ActionClickListener(AdapterClickListener adapterClickListener, int i) {
        this.action = i;
        this.target = adapterClickListener;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 picks the primary callback; every other code, such as 1 or -3, falls to the
        // secondary one. A null target turns the click into a no-op.
        switch (this.action) {
            case 0:
                AdapterClickListener adapterClickListener = this.target;
                if (adapterClickListener != null) {
                    adapterClickListener.onPrimaryClick();
                }
                return;
            default:
                AdapterClickListener adapterClickListener2 = this.target;
                if (adapterClickListener2 != null) {
                    adapterClickListener2.onSecondaryClick();
                }
                return;
        }
    }
}
