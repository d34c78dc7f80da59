/*
 * Measures the screen once, in the constructor. It records the orientation, the status and action
 * bar heights, the display size, and a main container area left after the bars, in pixels and in
 * dp. It also records the screen layout size class. The setters run in a fixed order because later
 * ones read fields written by earlier ones. The stored getters do not change after that, while
 * isFullScreen reads the window live. Pixel and dp conversions use the system display metrics.
 */
package mobi.cylerix.cameraGL.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class Screen {
    private AppCompatActivity mAppCompatActivity;
    private Context mContext;

    /**
     * True only when the configuration reports landscape; it decides which side
     * setSizesContainerMain shortens.
     */
    private boolean mIsLandscape;

    private boolean mIsScreenLarge;

    private int mHeight; // pixels
    private int mHeightDp; // dp
    private int mWidth; // pixels
    private int mWidthDp; // dp

    private int mActionBarHeight; // action bar height in pixels
    private int mStatusBarHeight; // status bar height in pixels

    private int mHeightContainerMain; // height of container in pixels
    private int mHeightContainerMainDp; // height of container in dp
    private int mWidthContainerMain; // width of container in pixels
    private int mWidthContainerMainDp; // width of container in dp
    /**
     * Size bits of Configuration.screenLayout, read by getScaleOfScreenLayout.
     */
    private int mScreenLayoutSize;

    public Screen(AppCompatActivity appCompatActivity, int actionBarHeightAttribute) {
        mAppCompatActivity = appCompatActivity;
        mContext = appCompatActivity.getApplicationContext();
        // Orientation and both bar heights must be known before setSizesContainerMain, which
        // subtracts the bars from the side chosen by orientation.
        checkOrientation();

        setStatusBarHeight();
        setActionBarHeight(actionBarHeightAttribute);
        // Pixel sizes must exist before the container is derived from them.
        setSizes();
        setSizesContainerMain();
        setScreenLayoutSize();

        mIsScreenLarge = isScreenLarge(mContext.getResources().getConfiguration());
    }

    private void checkOrientation() {// whether the orientation is landscape or portrait, portrait by default
        if (mAppCompatActivity == null) return;
        if (mContext == null) return;
        if (mContext.getResources() == null) return;
        if (mContext.getResources().getConfiguration() == null) return;

        // Any orientation other than landscape, including undefined, counts as portrait.
        if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            mIsLandscape = false;
        else
            mIsLandscape = true;
    }
    private Display getDisplay() {// get the current display
        if (mContext == null) return null;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return null;
        if (windowManager.getDefaultDisplay() == null) return null;

        return windowManager.getDefaultDisplay();
    }
    private Point getSizePoint() {
        if (mContext == null) return null;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point sizePoint = new Point();
        // Without a window manager or display an empty Point comes back, leaving width and height
        // at 0; null comes only when there is no context.
        if (windowManager == null) return sizePoint;
        if (windowManager.getDefaultDisplay() == null) return sizePoint;

        windowManager.getDefaultDisplay().getSize(sizePoint);

        return sizePoint;
    }
    private void setActionBarHeight(int actionBarHeightAttribute) {// measurement of the ActionBar
        if (mAppCompatActivity == null) return;
        // The height stays 0 when there is no support action bar or it is hidden, so the container
        // keeps that space.
        if (mAppCompatActivity.getSupportActionBar() == null || !mAppCompatActivity.getSupportActionBar().isShowing()) return;
        if (mContext == null) return;

        ContextThemeWrapper context = new ContextThemeWrapper(mContext, 0);
        if (context == null) return;

        Resources.Theme theme = context.getTheme();
        if (theme == null) return;

        Resources resources = mContext.getResources();
        if (resources == null) return;

        TypedValue typedValue = new TypedValue();
        mActionBarHeight = 0;

        // Resolves the attribute passed to the constructor and converts its dimension to pixels;
        // 56dp at density 2.625 gives 147 px. If it does not resolve, the height stays 0.
        if (theme.resolveAttribute(actionBarHeightAttribute, typedValue, true))
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, resources.getDisplayMetrics());
    }
    private void setDpSizes() {// set sizes in dp
        mWidthDp = getDpSize(mWidth);
        mHeightDp = getDpSize(mHeight);
    }
    private void setDpSizesContainerMain() {// set container sizes in dp
        mWidthContainerMainDp = getDpSize(mWidthContainerMain);
        mHeightContainerMainDp = getDpSize(mHeightContainerMain);
    }
    private void setPixelSizes() {// set values for width and height in pixels
        // Up to API 12 the width and height are read from Display directly; later versions use
        // Display.getSize.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            Display display = getDisplay();
            if (display != null) {
                mHeight = display.getHeight();
                mWidth = display.getWidth();
            }
        } else {
            Point sizePoint = getSizePoint();
            if (sizePoint != null) {
                mWidth = sizePoint.x;
                mHeight = sizePoint.y;
            }
        }
    }
    private void setScreenLayoutSize() {
        if (mContext == null) return;
        if (mContext.getResources() == null) return;
        if (mContext.getResources().getConfiguration() == null) return;
        // The mask keeps only the size class and drops the other screenLayout bits.
        mScreenLayoutSize = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
    private void setSizes() {// set sizes in pixels and dp
        setPixelSizes();
        setDpSizes();
    }
    private void setSizesContainerMain() {// set sizes of container
        if (mIsLandscape) {
            // In landscape the bars come off the width. For example, 1920x1080 with a 63 px status
            // bar and a 147 px action bar gives a 1710x1080 container. In portrait, 1080x1920
            // gives 1080x1710.
            mWidthContainerMain = mWidth - mStatusBarHeight - mActionBarHeight;
            mHeightContainerMain = mHeight;
        } else {
            mWidthContainerMain = mWidth;
            mHeightContainerMain = mHeight - mStatusBarHeight - mActionBarHeight;
        }

        // The dp values are derived from these pixels, so they must come after them.
        setDpSizesContainerMain();
    }
    private void setStatusBarHeight() {// measurement of the status bar
        if (mContext == null) return;
        Resources resources = mContext.getResources();
        if (resources == null) return;
        // getIdentifier returns 0 when the platform has no such dimension, which selects the
        // fallback.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        // The fallback is 25dp rounded up: at density 2.625 that is 65.625, so 66 px.
        if (resourceId > 0)
            mStatusBarHeight = resources.getDimensionPixelSize(resourceId);
        else // fallback
            mStatusBarHeight = (int) Math.ceil(25 * resources.getDisplayMetrics().density);
    }

    public int getActionBarHeight() { return mActionBarHeight; }
    public float getDpSize(float pixelSize) {// get the size in dp
        if (mContext == null) return 0;
        if (mContext.getResources() == null) return 0;
        // The mContext checks only choose a 0 result; the density itself comes from the system
        // resources.
        DisplayMetrics displayMetrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        if (displayMetrics == null) return 0;

        return pixelSize / displayMetrics.density;
    }
    public int getDpSize(int pixelSize) {// get the size in dp
        if (mContext == null) return 0;
        if (mContext.getResources() == null) return 0;
        DisplayMetrics displayMetrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        if (displayMetrics == null) return 0;

        // The cast truncates: 1710 px at density 2.625 is 651.43, so 651 dp. The float overload
        // keeps the fraction.
        return (int)(pixelSize / displayMetrics.density);
    }
    public int getHeight() { return mHeight; }
    public int getHeightContainerMain() { return mHeightContainerMain; }
    public int getHeightContainerMainDp() { return mHeightContainerMainDp; }
    public int getHeightDp() { return mHeightDp; }
    public int getPixelSize(int dpSize) {// get the size in pixels
        if (mContext == null) return 0;
        if (mContext.getResources() == null) return 0;
        DisplayMetrics displayMetrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        if (displayMetrics == null) return 0;

        // densityDpi over the 160 dpi baseline gives the scale: at 420 dpi, 100 dp is 262.5 and
        // truncates to 262 px.
        return (int) ((float) dpSize * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
    public float getRatio() {// get the ratio of width and height of the main container
        // Divides the longer side by the shorter, so positive sizes give at least 1; 1710x1080
        // gives about 1.583. A zero side makes the float division return Infinity, or NaN when
        // both sides are 0.
        return mHeightContainerMain > mWidthContainerMain ? (float)mHeightContainerMain / mWidthContainerMain : (float)mWidthContainerMain / mHeightContainerMain;
    }
    public float getScaleOfScreenLayout() {
        // The small and large classes scale down or up; normal and undefined map to 1.
        switch (mScreenLayoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return 1.2f;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return 0.7f;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return 1.5f;
            default:
                return 1;
        }
    }
    public int getStatusBarHeight() { return mStatusBarHeight; }
    public int getWidth() { return mWidth; }
    public int getWidthContainerMain() { return mWidthContainerMain; }
    public int getWidthContainerMainDp() { return mWidthContainerMainDp; }
    public int getWidthDp() { return mWidthDp; }
    /**
     * Reads the window flags on each call, so it follows fullscreen changes made after
     * construction.
     */
    public boolean isFullScreen() { return (mAppCompatActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0; }
    public boolean isLandscape() { return mIsLandscape; }
    public boolean isScreenLarge() { return mIsScreenLarge; }
    public boolean isScreenLarge(Configuration configuration) {
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants rise from small to xlarge, so large and xlarge give true, while
        // undefined (0) gives false.
        return size > Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
    public void keepScreenOn(Activity activity) {
        if (activity == null) return;
        // Acts on the activity passed in, not on the one stored by the constructor.
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
