/*
 * Tracks two rotations from orientation sensor callbacks. The physical device angle is bucketed
 * into a Surface.ROTATION constant, read with getRealOrientation. The display rotation is reported
 * in degrees to IOrientation only when it changes. Each onOrientationChanged call updates the
 * bucket first, then queries the WindowManager for the display rotation; enable and disable start
 * and stop these callbacks.
 */
package mobi.cylerix.camera.tools;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class Orientation extends OrientationEventListener {
    /**
     * -1 matches no Surface rotation, so the first known reading is always reported.
     */
    private int mDisplayRotationLast = -1;
    private int mSurfaceRotation;

    private IOrientation mIOrientation;
    private WindowManager mWindowManager;

    public Orientation(Context context, IOrientation iOrientation) {
        super(context);

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mIOrientation = iOrientation;
    }

    /**
     * Converts a Surface.ROTATION constant to degrees; ROTATION_0 and any unlisted value give 0.
     */
    private int getDegree(int rotation) {
        int result = 0;

        switch (rotation) {
            case (Surface.ROTATION_90):
                result = 90;
                break;
            case (Surface.ROTATION_180):
                result = 180;
                break;
            case (Surface.ROTATION_270):
                result = 270;
                break;
        }

        return result;
    }

    /**
     * Buckets sensor degrees: 0–45 and 325–360 give ROTATION_0, 46–124 give ROTATION_90, 125–225
     * give ROTATION_180, and 226–324 give ROTATION_270. For example, 100 gives ROTATION_90 and 45
     * stays ROTATION_0.
     */
    private void saveRealOrientation(int degrees){
        if (degrees >= 125 && degrees <= 225) {
            mSurfaceRotation = Surface.ROTATION_180;
        }
        else if (degrees >= 325 && degrees <= 360 || degrees >= 0 && degrees <= 45) {
            mSurfaceRotation = Surface.ROTATION_0;
        }
        else if (degrees > 45 && degrees < 125) {
            mSurfaceRotation = Surface.ROTATION_90;
        }
        else if (degrees > 225 && degrees < 325) {
            mSurfaceRotation = Surface.ROTATION_270;
        }
    }

    private void setDeviceOrientation(int rotation) {
        // Repeated readings with the same display rotation are dropped, so the listener hears each
        // change once.
        if (mDisplayRotationLast == rotation) {
            return;
        }
        mDisplayRotationLast = rotation;

        if (mIOrientation != null) {
            int degrees = getDegree(rotation);
            mIOrientation.onDeviceOrientation(degrees);
        }
    }

    @Override
    public void disable() {
        super.disable();
    }

    @Override
    public void enable() {
        super.enable();
    }

    public int getDisplayRotation() {
        return mWindowManager.getDefaultDisplay().getRotation();
    }

    public int getDisplayRotationDegree() {
        int rotation = getDisplayRotation();
        return getDegree(rotation);
    }

    /**
     * Returns a Surface.ROTATION constant, not degrees; it is ROTATION_0 until the first known
     * sensor reading.
     */
    public int getRealOrientation(){
        return mSurfaceRotation;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // Unknown readings are ignored and keep both stored rotations.
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }

        saveRealOrientation(degrees);

        int rotation = getDisplayRotation();
        setDeviceOrientation(rotation);
    }
}
