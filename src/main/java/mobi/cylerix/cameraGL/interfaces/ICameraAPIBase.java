package mobi.cylerix.cameraGL.interfaces;

/** Receives the JPEG bytes of a taken picture. */
public interface ICameraAPIBase {
    void onPictureTaken(byte[] arrayByte);
}
