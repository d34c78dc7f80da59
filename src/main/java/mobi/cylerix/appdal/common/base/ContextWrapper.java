/*
 * Static, process-wide holder for an Android Context. initialize stores it, and every accessor
 * goes through getContext, so calling any accessor before initialize throws NullPointerException.
 */
package mobi.cylerix.appdal.common.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;

public class ContextWrapper {

    private static Context context;

    public static AssetManager getAssetManager() {
        return getContext().getAssets();
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("ContextWrapper isn't initialized.");
        }

        return context;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Opens preferences in private mode, which makes them readable only by this app.
     */
    public static SharedPreferences getSharedPreferences(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    /**
     * Replaces any context stored before. Passing null makes later accessors throw again.
     */
    public static void initialize(Context context) {
        ContextWrapper.context = context;
    }
}
