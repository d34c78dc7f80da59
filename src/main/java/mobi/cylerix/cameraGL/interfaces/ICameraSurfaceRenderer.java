/*
 * Notified as the camera's drawing surface appears with its Resolution, goes away, or gets a skin
 * texture.
 */
package mobi.cylerix.cameraGL.interfaces;

import mobi.cylerix.cameraGL.tools.Resolution;

public interface ICameraSurfaceRenderer {
    void onSetSkinTexture();
    void onSurfaceAvailable(Resolution resolution);
    void onSurfaceDestroyed();
}
