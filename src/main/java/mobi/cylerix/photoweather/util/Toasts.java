/*
 * Shows long, centred toasts through one shared static Toast, so a new message replaces the
 * previous one instead of queuing behind it.
 */
package mobi.cylerix.photoweather.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class Toasts {

    private static Toast mToast;

    public static void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public static boolean isVisible() {

        if (mToast == null) {
            return false;
        }

        if (mToast.getView() == null) {
            return false;
        }

        return mToast.getView().getWindowVisibility() == View.VISIBLE;
    }

    public static void show(Context context, String text) {

        // Cancelling first keeps only one message on screen; with a null context, the previous
        // toast, if any, is shown again.
        cancel();

        if (context != null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        }

        if (mToast != null && !isVisible()) {
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }

    }

    public static void showOnCurrentThread(final Activity activity,
                                           final String text) {

        if (activity == null) {
            return;
        }

        // runOnUiThread runs the toast on the activity's main thread, at once if already there, so
        // this may be called from any thread.
        activity.runOnUiThread(new Runnable() {

            public void run() {

                show(activity.getApplicationContext(), text);

            }
        });
    }
}
