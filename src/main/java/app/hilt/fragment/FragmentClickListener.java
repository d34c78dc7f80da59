/*
 * Click listener that forwards a click to one of two actions on a TemperatureFormatter, chosen by
 * type at construction.
 */
package app.hilt.fragment;

import android.view.View;

import app.shared.TemperatureFormatter;

public final class FragmentClickListener implements View.OnClickListener
{
    public final int type;
    public final TemperatureFormatter fragment;

    public FragmentClickListener(TemperatureFormatter fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch(this.type) {
            // Type 0 runs the first action; every other value runs the second.
            case 0:
                this.fragment.onFirstActionClick();
                break;
            default:
                this.fragment.onSecondActionClick();
                return;
        }
    }
}
