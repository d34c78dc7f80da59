package mobi.cylerix.camera.surfaces;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/** Told when the camera's preview surface (a SurfaceView's or a TextureView's) is ready, with its size. */
public interface ISurfaceComponent {
    void onSurfaceCreated(SurfaceHolder surface, int width, int height);

    void onSurfaceCreated(SurfaceTexture surface, int width, int height);
}
