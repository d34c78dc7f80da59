/*
 * Callbacks a GL camera view receives as its camera opens and starts, its ratio or surface
 * changes, and a photo is taken.
 */
package mobi.cylerix.cameraGL.interfaces;

public interface ICameraGLView {
    void onCameraReady(int id);
    void onCameraStarted();
    void onRatioChanged();
    void onPhotoTaken();
    void onSurfaceChanged();
    void onSetSkinTexture();
}
