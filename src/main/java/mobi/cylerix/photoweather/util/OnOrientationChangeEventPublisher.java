/*
 * Turns raw sensor angles into a rotation index and posts an OnOrientationChangeEvent on the
 * default EventBus each time the device moves into a different quarter range. All state is static
 * and shared. initialize must run first, since it reads the display rotation and creates the
 * listener that enable and disable act on. The listener stores a sensor index from 0 to 3, adds
 * the display rotation through computeFixedRotation and posts that sum. updateDisplayOrientation
 * refreshes the display part after the screen rotates, and isHorizontally reads the last sum.
 */
package mobi.cylerix.photoweather.util;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Publishes {@link OnOrientationChangeEvent} to {@link EventBus}
 */
public class OnOrientationChangeEventPublisher {

    /**
     * Current display rotation
     */
    private static int displayOrientation;
    /**
     * Sum of sensor and display rotation modulo 4, set on each range change and carried by the
     * posted event.
     */
    private static int fixedRotation;
    /**
     * Sensor rotation index 0..3 for the ranges around 0, 90, 180 and 270 degrees
     */
    private static int sensorRotation;

    /**
     * {@link OrientationEventListener} that publishes {@code OnOrientationChangeEvent} to {@link EventBus}
     * when the device enters another rotation range
     */
    private static OrientationEventListener orientationEventListener;

    /**
     * Worked example: sensor index 1 with display rotation 3 (Surface.ROTATION_270) gives (1 + 3)
     * % 4 = 0.
     */
    private static int computeFixedRotation() {
        return (OnOrientationChangeEventPublisher.sensorRotation + OnOrientationChangeEventPublisher.displayOrientation) % 4;
    }

    public static void disable() {
        orientationEventListener.disable();
    }

    public static void enable() {
        orientationEventListener.enable();
    }

    public static int getFixedRotation() {
        return fixedRotation;
    }

    public static int getSensorRotation() {
        return sensorRotation;
    }

    public static void initialize(Context context) {

        /*
         * Initial display orientation setup
         */
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null && wm.getDefaultDisplay() != null) {
            displayOrientation = wm.getDefaultDisplay().getRotation();
        }

		/*
         * Initializing listener that publishes event when rotation group is
		 * changed
		 */
        orientationEventListener = new OrientationEventListener(context,
                SensorManager.SENSOR_DELAY_NORMAL) {

            // Angles in the gaps between ranges, such as 45 or 135, match no branch and keep the
            // previous index, so the index changes only once the device is well inside a new
            // range; -1, which the listener reports when the orientation is unknown, also matches
            // nothing.
            @Override
            public void onOrientationChanged(int orientation) {

				/* IN RANGE 330 - 30 DEGREE */
                if (330 <= orientation || orientation >= 0
                        && orientation <= 30) {
                    // The event is posted only when the index actually changes, so steady readings
                    // inside one range post nothing.
                    if (sensorRotation != 0) {

                        sensorRotation = 0;
                        fixedRotation = computeFixedRotation();

                        EventBus.getDefault().post(
                                new OnOrientationChangeEvent(fixedRotation));
                    }
                }

				/* IN RANGE 60 - 120 DEGREE */
                if (60 <= orientation && orientation <= 120) {
                    if (sensorRotation != 1) {

                        sensorRotation = 1;
                        fixedRotation = computeFixedRotation();

                        EventBus.getDefault().post(
                                new OnOrientationChangeEvent(fixedRotation));
                    }
                }

				/* IN RANGE 150 - 210 DEGREE */
                if (150 <= orientation && orientation <= 210) {
                    if (sensorRotation != 2) {

                        sensorRotation = 2;
                        fixedRotation = computeFixedRotation();

                        EventBus.getDefault().post(
                                new OnOrientationChangeEvent(fixedRotation));
                    }
                }

				/* IN RANGE 240 - 300 DEGREE */
                if (240 <= orientation && orientation <= 300) {
                    if (sensorRotation != 3) {

                        sensorRotation = 3;
                        fixedRotation = computeFixedRotation();

                        EventBus.getDefault().post(
                                new OnOrientationChangeEvent(fixedRotation));
                    }
                }
            }
        };

    }

    public static boolean isHorizontally() {
        // Indexes 1 and 3 are the quarter turns away from index 0.
        return fixedRotation == 1 || OnOrientationChangeEventPublisher.fixedRotation == 3;
    }

    public static void updateDisplayOrientation(Context context) {

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null && wm.getDefaultDisplay() != null) {
            // Only the display part changes here; fixedRotation is not recomputed until the next
            // range change.
            OnOrientationChangeEventPublisher.displayOrientation = wm.getDefaultDisplay().getRotation();
        }

    }

    /**
     * Sent every time the device enters another rotation range
     */
    public static class OnOrientationChangeEvent {
        private final int newOrientation;

        public OnOrientationChangeEvent(int newOrientation) {
            this.newOrientation = newOrientation;
        }

        public int getNewOrientation() {
            return newOrientation;
        }
    }
}
