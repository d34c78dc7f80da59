package mobi.cylerix.cameraGL.tools;

import android.os.Build;

/**
 * Facts about the device's system that the buffer and codec helpers branch on.
 */
public class SystemInfo {

    /** True on Android 5.0 (API 21) and later. */
    public static boolean isLaterThanAPI20() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }
}
