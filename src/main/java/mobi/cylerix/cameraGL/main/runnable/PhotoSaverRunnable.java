/*
 * Carries one captured photo's bytes and its ImageTransformations and hands them to an
 * IPhotoSaverRunnable callback on whichever thread runs it.
 */
package mobi.cylerix.cameraGL.main.runnable;

import mobi.cylerix.cameraGL.interfaces.IPhotoSaverRunnable;
import mobi.cylerix.cameraGL.main.model.ImageTransformations;

public class PhotoSaverRunnable implements Runnable {
    private byte[] mBytes;
    private ImageTransformations mImageTransformations;
    private IPhotoSaverRunnable mIPhotoSaverRunnable;

    public PhotoSaverRunnable(byte[] bytes,
                              ImageTransformations imageTransformations,
                              IPhotoSaverRunnable iPhotoSaverRunnable) {
        mBytes = bytes;
        mImageTransformations = imageTransformations;
        mIPhotoSaverRunnable = iPhotoSaverRunnable;
    }

    /**
     * Both fields are nulled after the first run, so a second run passes nulls to the listener,
     * and nothing is delivered at all when the listener is null.
     */
    @Override
    public void run() {
        // save a photo
        if (mIPhotoSaverRunnable != null)
            mIPhotoSaverRunnable.onPhotoReady(mBytes, mImageTransformations);
        // clear data
        mBytes = null;
        mImageTransformations = null;
    }
}
