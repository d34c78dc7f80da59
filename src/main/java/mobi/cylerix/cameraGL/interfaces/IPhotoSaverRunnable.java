package mobi.cylerix.cameraGL.interfaces;

import mobi.cylerix.cameraGL.main.model.ImageTransformations;

/** Receives a photo's bytes with the transformations to apply when it is saved. */
public interface IPhotoSaverRunnable {
    void onPhotoReady(byte[] bytes, ImageTransformations imageTransformations);
}
