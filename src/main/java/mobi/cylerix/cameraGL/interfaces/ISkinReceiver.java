/*
 * A single callback, sent when the skin texture step did not run.
 */
package mobi.cylerix.cameraGL.interfaces;

public interface ISkinReceiver {
    void onSkinTextureNotExecuted();
}
