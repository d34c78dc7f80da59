/*
 * Keeps on/off flags for swipes, presses and taps, listener lists for left, right and top swipes,
 * and a GestureDetector whose listener gets this object plus two pixel thresholds derived from the
 * screen size.
 */
package gesture2;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;

import java.util.ArrayList;

public final class GestureOptions {

    public final ArrayList<GestureListener2> topListeners;

    public final GestureDetector gestureDetector;

    public final ArrayList rightListeners;
    public final ArrayList leftListeners;

    /**
     * Flags start false and change only through restoreState or direct assignment.
     */
    public boolean leftSwipeEnabled;

    public boolean bottomSwipeEnabled;
    public boolean topSwipeEnabled;
    public boolean showPressEnabled;
    public boolean rightSwipeEnabled;
    public boolean longPressEnabled;
    public boolean singleTapConfirmedEnabled;
    public boolean doubleTapEnabled;

    public GestureOptions(Activity activity) {
        leftListeners = new ArrayList<>();

        rightListeners = new ArrayList<>();
        topListeners = new ArrayList<>();

        // Picking width in portrait and height otherwise yields the portrait width in either
        // orientation.
        float screenWidth = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? activity.getResources().getDisplayMetrics().widthPixels : activity.getResources().getDisplayMetrics().heightPixels;
        // The thresholds are 10% and 270% of that width: a 1080-pixel width gives 108 and 2916.
        gestureDetector = new GestureDetector(activity, new GestureListener(this, (int) (0.1f * screenWidth), (int) (screenWidth * 2.7f)));
    }

    public final void restoreState(Bundle state) {
        // A null bundle leaves every flag unchanged, while a bundle missing a key sets that flag
        // to false.
        if (state != null) {
            this.leftSwipeEnabled = state.getBoolean("left_swipe_enabled", false);
            this.rightSwipeEnabled = state.getBoolean("right_swipe_enabled", false);
            this.topSwipeEnabled = state.getBoolean("top_swipe_enabled", false);
            this.bottomSwipeEnabled = state.getBoolean("bottom_swipe_enabled", false);
            this.showPressEnabled = state.getBoolean("show_press_enabled", false);
            this.longPressEnabled = state.getBoolean("long_press_enabled", false);
            this.singleTapConfirmedEnabled = state.getBoolean("single_tap_confirmed_enabled", false);
            this.doubleTapEnabled = state.getBoolean("double_tap_enabled", false);
        }
    }
}
