/*
 * Renders a list of overlay views into one transparent ARGB_8888 bitmap of a requested size,
 * stretching each visible view to fill it and honouring its alpha. Views are drawn in the order
 * they were added, so later ones paint over earlier ones.
 */
package mobi.cylerix.photoweather.data.repository;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.commonjava.math.Math2;

public class OverBitmapToShareProviderImpl implements OverBitmapToShareProvider {
    private final List<View> viewList = new ArrayList<>();

    public OverBitmapToShareProviderImpl(View... views) {
        for (View view : views) viewList.add(view);
    }

    @Override
    public void addAllView(View... views) {
        for (View view : views) viewList.add(view);
    }

    @Override
    public Bitmap getBitmap(int width, int height) {
        Bitmap overBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overBm);

        for (View view : viewList) {
            if (view.getVisibility() == View.VISIBLE) {
                // Scales are per axis, so a 540x960 view drawn into 1080x1920 gets 2.0 on both; a
                // view with a different aspect ratio is stretched.
                float scaleX = (float) width / view.getWidth();
                float scaleY = (float) height / view.getHeight();

                float alpha = Math2.clamp(view.getAlpha(), 0, 1f);

                // The layer is saved before scaling, so restore() both composites the view at its
                // alpha and drops the scale before the next view. Alpha 0.5 gives (int) 127.5 =
                // 127.
                canvas.saveLayerAlpha(null, (int) (alpha * 0xff), Canvas.ALL_SAVE_FLAG);
                canvas.scale(scaleX, scaleY);
                view.draw(canvas);
                canvas.restore();
            }
        }

        return overBm;
    }

    @Override
    public void removeAllViews() {
        this.viewList.clear();
    }
}
