/*
 * Notified about a video render surface: handed over with a delay, available, destroyed, or given
 * a skin texture.
 */
package mobi.cylerix.cameraGL.video.interfaces;

import android.view.Surface;

public interface IVideoSurfaceRenderer {
    void onSurfaceSet(Surface surface, int delay);
    void onSurfaceAvailable();
    void onSetSkinTexture();
    void onSurfaceDestroyed();
}
