package mobi.cylerix.camera.tools;

/** Told the device's rotation in degrees when it changes. */
public interface IOrientation {
    void onDeviceOrientation(int degrees);
}
