/*
 * Shows one long, centred toast at a time through a single static Toast shared by all callers;
 * each show cancels the previous one first.
 */
package mobi.cylerix.cameraGL.tools;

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
        // Counts as visible only when the toast has a view attached to a window whose visibility
        // is VISIBLE.
        if (mToast == null || mToast.getView() == null || mToast.getView().getWindowVisibility() != View.VISIBLE) {
            return false;
        }

        return true;
    }

    public static void show(Context context, String text) {
        cancel();
        if (context != null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        }
        if (mToast == null || isVisible()) {
            return;
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showOnCurrentThread(final Activity activity, final String text) {
        if (activity == null) {
            return;
        }
        // Posts to the activity's UI thread and uses the application context, so it can be called
        // from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(activity.getApplicationContext(), text);
            }
        });
    }

}
