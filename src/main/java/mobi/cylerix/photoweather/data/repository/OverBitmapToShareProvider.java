package mobi.cylerix.photoweather.data.repository;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Draws the overlay views that are laid over a shared photo into one bitmap of the asked size.
 */
public interface OverBitmapToShareProvider {

    void addAllView(View... views);

    Bitmap getBitmap(int width, int height);

    void removeAllViews();
}
