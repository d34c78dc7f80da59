/*
 * Holds what the share flows need: the activity, its application context, the IShareCreator
 * listener and the Settings looked up once in the constructor. Subclasses call isHD to pick sizes
 * and the two onProcess helpers to forward progress text, and these helpers do nothing when the
 * listener is null.
 */
package mobi.cylerix.photoweather.tools.share;

import android.app.Activity;
import android.content.Context;

import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Settings;

public class ShareBase {
    Activity mActivity;
    protected Context mContext;
    IShareCreator mIShareCreator;
    /**
     * Set by subclasses and passed back in onCreated: 0 in ShareImage, 1 in ShareImageGIF.
     */
    int mShareType;

    private Settings mSettings;

    public ShareBase(Activity activity, IShareCreator shareCreator) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mIShareCreator = shareCreator;
        mSettings = getSettings();
    }

    /**
     * Returns null when the application context is not a WeatherShotApplication; isHD then reports
     * false.
     */
    protected Settings getSettings() {
        Settings settings = null;
        Context context = mActivity.getApplicationContext();
        if (context instanceof WeatherShotApplication) {
            WeatherShotApplication application = (WeatherShotApplication) context;
            settings = application.getSettings();
        }
        return settings;
    }

    protected String getString(int id) {
        return mContext.getResources().getString(id);
    }

    protected boolean isHD() {
        return mSettings != null && mSettings.isSharingInHd();
    }

    protected void onProcessStage(String message) {
        if (mIShareCreator != null) {
            mIShareCreator.onProcess(message);
        }
    }

    protected void onProcessStageStep(String message) {
        if (mIShareCreator != null) {
            mIShareCreator.onProcessStageStep(message);
        }
    }

}
