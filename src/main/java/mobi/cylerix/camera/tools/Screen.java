/*
 * Captures the default display's pixel size once, at construction, and serves it through getWidth
 * and getHeight; later rotations or size changes are not picked up.
 */
package mobi.cylerix.camera.tools;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class Screen {
    private Context mContext;
    private int mHeight;
    private int mWidth;

    public Screen(Context context) {
        mContext = context;
        setPixelSizes();
    }

    @SuppressWarnings("deprecation")
    private Point getSizePoint() {
        // With no context the sizes stay 0.
        if (mContext == null) {
            return null;
        }

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point result = new Point();

        // If no display is available, the point stays (0, 0) and both sizes become 0.
        if (windowManager != null && windowManager.getDefaultDisplay() != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getSize(result);
        }

        return result;
    }

    private void setPixelSizes() {
        Point point = getSizePoint();
        if (point != null) {
            mWidth = point.x;
            mHeight = point.y;
        }
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }
}
