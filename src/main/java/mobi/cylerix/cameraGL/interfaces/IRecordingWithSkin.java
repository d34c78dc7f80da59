/*
 * Notified when recording starts, with a boolean flag, and when it stops.
 */
package mobi.cylerix.cameraGL.interfaces;

public interface IRecordingWithSkin {
    void onStartRecording(boolean isRecording);
    void onStopRecording();
}
