/*
 * A SurfaceView that registers itself as its holder's callback and forwards only surface creation,
 * with the frame size, to an ISurfaceComponent; change and destroy events are ignored.
 */
package mobi.cylerix.camera.surfaces;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceViewComponent extends SurfaceView implements SurfaceHolder.Callback {
    private ISurfaceComponent mISurfaceComponent;

    public SurfaceViewComponent(Context context, ISurfaceComponent iSurfaceComponent) {
        super(context);

        mISurfaceComponent = iSurfaceComponent;

        getHolder().addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // With no listener, surface creation does nothing.
        if (mISurfaceComponent != null) {
            // The size is read from the holder's surface frame because surfaceCreated receives no
            // width or height.
            Rect rect = surfaceHolder.getSurfaceFrame();
            int w = rect.width();
            int h = rect.height();

            mISurfaceComponent.onSurfaceCreated(surfaceHolder, w, h);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
