/*
 * Holds what share managers have in common: the activity, its application context, the fragment
 * used for sharing and the share description.
 */
package mobi.cylerix.photoweather.tools.share;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;

import mobi.cylerix.photoweather.util.Toasts;

public class ShareManagerBase {

    protected Context mContext;

    protected Fragment mFragment;

    private Activity mActivity;
    protected  String mShareDescription;

    public ShareManagerBase(Activity activity, Fragment fragment) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mFragment = fragment;
    }

    public void setShareDescription(String shareDescription) {
        mShareDescription=shareDescription;
    }

    /**
     * Shows the message through Toasts on the calling thread, using the stored activity.
     */
    protected void toast(String message) {
        Toasts.showOnCurrentThread(mActivity, message);
    }
}
