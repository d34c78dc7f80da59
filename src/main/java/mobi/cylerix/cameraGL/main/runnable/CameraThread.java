/*
 * Static, process-wide version of a single worker thread: all callers share one HandlerThread
 * named after this class and its Handler. A start from anywhere replaces the thread for every
 * user, and quit stops it for all.
 */
package mobi.cylerix.cameraGL.main.runnable;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import androidx.annotation.Nullable;

import mobi.cylerix.cameraGL.tools.Console;

public final class CameraThread {
    private static HandlerThread mHandlerThread;
    private static Handler mHandler;

    /**
     * Posts to the shared thread; work added before start or after quit is dropped without notice.
     */
    public static void add(Runnable runnable) {
        if (mHandler != null)
            mHandler.post(runnable);
    }

    @Nullable
    public static Handler getHandler() {
        return mHandler;
    }

    public static void quit() {
        if (mHandlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                mHandlerThread.quitSafely();
            else
                mHandlerThread.quit();

            try {
                // Waits for the looper thread to finish before the Handler is cleared, so a
                // following start normally begins after the old thread is gone.
                mHandlerThread.join();
                mHandlerThread = null;
            } catch (InterruptedException ex) {
                Console.exception(CameraThread.class, ex);
            }

            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    public static void start() {
        quit();
        mHandlerThread = new HandlerThread(CameraThread.class.getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }
}
