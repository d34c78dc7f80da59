/*
 * Runs posted Runnables one after another on a single background HandlerThread owned by this
 * instance; start replaces any running thread, add queues work only while a thread exists, and
 * quit shuts the thread down.
 */
package mobi.cylerix.cameraGL.main.runnable;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import androidx.annotation.Nullable;

import mobi.cylerix.cameraGL.tools.Console;

public class AnyThread {
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public void add(Runnable runnable) {
        // Work added before start or after quit is dropped without notice.
        if (mHandler != null)
            mHandler.post(runnable);
    }

    @Nullable
    public Handler getHandler() {
        return mHandler;
    }

    public void quit() {
        if (mHandlerThread != null) {
            // quitSafely lets messages already due run before the looper stops; older platforms
            // only offer quit, which drops them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                mHandlerThread.quitSafely();
            else
                mHandlerThread.quit();

            try {
                // Blocks the caller until the thread ends; if interrupted, mHandlerThread stays
                // set but the Handler below is still cleared.
                mHandlerThread.join();
                mHandlerThread = null;
            } catch (InterruptedException ex) {
                Console.exception(AnyThread.class, ex);
            }

            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    public void start() {
        quit();
        mHandlerThread = new HandlerThread(AnyThread.class.getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }
}
