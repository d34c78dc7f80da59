package mobi.cylerix.appdal.common.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the task on the main thread after the delay in milliseconds. */
    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
