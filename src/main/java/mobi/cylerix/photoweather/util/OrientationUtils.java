package mobi.cylerix.photoweather.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class OrientationUtils {
    public static void fullSensor(Activity activity) {
        setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Pins the activity to its current orientation, including the reversed variants, so the screen
     * stops rotating. The 0..3 cases are the display rotation in quarter turns.
     */
    public static void lockOrientation(Activity activity) {
        int rot, ori = activity.getResources().getConfiguration().orientation;

        switch (ori) {
            // In portrait, rotations 1 and 2 map to reverse portrait and 0 and 3 map to normal
            // portrait.
            case Configuration.ORIENTATION_PORTRAIT:
                rot = activity.getWindowManager().getDefaultDisplay()
                        .getRotation();
                switch (rot) {
                    case 0:
                        OrientationUtils.setOrientation(activity,
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case 1:
                        OrientationUtils
                                .setOrientation(
                                        activity,
                                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case 2:
                        OrientationUtils
                                .setOrientation(
                                        activity,
                                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case 3:
                        OrientationUtils.setOrientation(activity,
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
                break;

            // In landscape, rotations 0 and 1 map to normal landscape and 2 and 3 map to reverse
            // landscape.
            case Configuration.ORIENTATION_LANDSCAPE:
                rot = activity.getWindowManager().getDefaultDisplay()
                        .getRotation();
                switch (rot) {
                    case 0:
                        OrientationUtils.setOrientation(activity,
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case 1:
                        OrientationUtils.setOrientation(activity,
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case 2:
                        OrientationUtils
                                .setOrientation(
                                        activity,
                                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case 3:
                        OrientationUtils
                                .setOrientation(
                                        activity,
                                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                }

                // Any other configuration orientation leaves the requested orientation unchanged.
                break;
        }
    }

    public static void setOrientation(Activity activity, int orientationID) {
        activity.setRequestedOrientation(orientationID);
    }
}
