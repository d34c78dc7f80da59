package mobi.cylerix.cameraGL.tools;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that Graphics.captureBitmap read from a GL surface (called on the GL thread).
 */
public interface IBitmapCapture {

    void onReady(Bitmap bitmap);
}
