package mobi.cylerix.commonandroid.util;

import android.content.Context;

/**
 * Screen measures read from the context's display metrics.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
