/*
 * Notified when a camera opens by id, and during recording with already formatted time text.
 */
package mobi.cylerix.cameraGL.interfaces;

public interface ICameraView {
    void onCameraReady(int id);
    void onRecording(String formattedTime);
}
