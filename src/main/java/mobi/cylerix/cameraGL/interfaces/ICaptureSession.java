package mobi.cylerix.cameraGL.interfaces;

/** Told when the camera2 capture session is ready to take the picture. */
public interface ICaptureSession {
    void onCapturePicture();
}
