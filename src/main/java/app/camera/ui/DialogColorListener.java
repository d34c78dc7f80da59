/*
 * Shows an AlertDialog's positive and negative buttons in the theme's primary colour once the
 * dialog appears. It does nothing if the host fragment has been detached by then.
 */
package app.camera.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public final class DialogColorListener implements DialogInterface.OnShowListener {
    public final HomeFragment host;
    public final AlertDialog buttons;
    public final Context context;

    public DialogColorListener(HomeFragment host, AlertDialog buttons, Context context) {
        this.host = host;
        this.buttons = buttons;
        this.context = context;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The buttons come from the stored dialog, not from the callback argument. A dialog's
        // buttons are only created when it is shown, which is why this runs in onShow.
        if (!host.isDetached()) {
            TextView mOkButton = buttons.getButton(DialogInterface.BUTTON_POSITIVE);
            mOkButton.setTextColor(ContextCompat.getColor(context, R.color.md_theme_light_primary));
            TextView mCancelButton = buttons.getButton(DialogInterface.BUTTON_NEGATIVE);
            mCancelButton.setTextColor(ContextCompat.getColor(context, R.color.md_theme_light_primary));
        }
    }
}
