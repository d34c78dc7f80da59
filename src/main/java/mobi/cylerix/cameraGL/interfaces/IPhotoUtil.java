package mobi.cylerix.cameraGL.interfaces;

/**
 * Receives the JPEG bytes that PhotoUtil made from a captured frame.
 */
public interface IPhotoUtil {

    void onPhotoPreviewReady(byte[] bytes);
}
