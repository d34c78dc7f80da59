package mobi.cylerix.cameraGL.common.model;

import android.graphics.Bitmap;

/**
 * The latest skin bitmap, shared between the thread that captures the skin view and the GL thread
 * that uploads it as a texture once (isUsed).
 */
public class SkinBitmap {
    private Bitmap mBitmap;
    private boolean mIsUsed;

    public synchronized Bitmap get() {
        return mBitmap;
    }

    public synchronized boolean isUsed() {
        return mIsUsed;
    }

    public synchronized void set(Bitmap bitmap) {
        mBitmap = bitmap;
        mIsUsed = false;
    }

    public synchronized void setIsUsed() {
        mIsUsed = true;
    }
}
