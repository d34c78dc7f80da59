/*
 * Reads and sets an Activity's requested screen orientation. lockOrientation freezes the screen in
 * its present layout: it reads the configuration orientation and the display rotation and requests
 * the matching fixed portrait or landscape variant. fullSensor lets the sensor choose again among
 * all four directions.
 */
package mobi.cylerix.photoweather.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class OrientationUtils {
    /**
     * SCREEN_ORIENTATION_FULL_SENSOR undoes a lock from lockOrientation by letting the sensor pick
     * among all four directions.
     */
    public static void fullSensor(Activity activity) {
        setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Returns the configuration value, such as Configuration.ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE, not a display rotation.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static void lockOrientation(Activity activity) {
        // rotation is read only inside the portrait and landscape cases; any other configuration
        // value leaves the requested orientation unchanged.
        int rotation, orientation = activity.getResources().getConfiguration().orientation;

        switch (orientation) {
            // In portrait, ROTATION_90 and ROTATION_180 map to reverse portrait and ROTATION_0 and
            // ROTATION_270 map to normal portrait.
            case Configuration.ORIENTATION_PORTRAIT:
                // The display rotation is read at this moment, so the lock reflects how the screen
                // is shown when the method runs.
                rotation = activity.getWindowManager().getDefaultDisplay()
                        .getRotation();
                // A rotation value outside the four Surface constants matches no case and requests
                // nothing.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        OrientationUtils.setOrientation(activity,
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_90:
                        OrientationUtils
                                .setOrientation(
                                        activity,
                                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_180:
                        OrientationUtils
                                .setOrientation(
                                        activity,
                                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                        OrientationUtils.setOrientation(activity,
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
                break;

            // In landscape, ROTATION_0 and ROTATION_90 map to normal landscape and ROTATION_180 and
            // ROTATION_270 map to reverse landscape.
            case Configuration.ORIENTATION_LANDSCAPE:
                rotation = activity.getWindowManager().getDefaultDisplay()
                        .getRotation();
                // Worked example: a landscape configuration with Surface.ROTATION_270 requests
                // SCREEN_ORIENTATION_REVERSE_LANDSCAPE, and later turns of the device no longer
                // rotate the layout until fullSensor or another setOrientation call replaces the
                // request.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        OrientationUtils.setOrientation(activity,
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_90:
                        OrientationUtils.setOrientation(activity,
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        OrientationUtils
                                .setOrientation(
                                        activity,
                                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case Surface.ROTATION_270:
                        OrientationUtils
                                .setOrientation(
                                        activity,
                                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                }

                break;
        }
    }

    /**
     * Every request goes through here to Activity.setRequestedOrientation, which replaces any
     * request made before.
     */
    public static void setOrientation(Activity activity, int orientationID) {
        activity.setRequestedOrientation(orientationID);
    }
}
