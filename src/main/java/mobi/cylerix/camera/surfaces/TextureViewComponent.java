/*
 * A TextureView that listens to its own SurfaceTexture and, once it becomes available, passes the
 * texture and its size to an ISurfaceComponent. Size changes, frame updates and destruction are
 * not forwarded.
 */
package mobi.cylerix.camera.surfaces;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class TextureViewComponent extends TextureView implements TextureView.SurfaceTextureListener {
    private ISurfaceComponent mISurfaceComponent;

    public TextureViewComponent(Context context, ISurfaceComponent iSurfaceComponent) {
        super(context);

        mISurfaceComponent = iSurfaceComponent;

        setSurfaceTextureListener(this);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // With no listener, the available texture is not reported anywhere.
        if (mISurfaceComponent != null) {
            mISurfaceComponent.onSurfaceCreated(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells TextureView not to release the SurfaceTexture itself, so the code
        // holding it must release it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
