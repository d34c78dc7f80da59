/*
 * Thin wrapper over an Intent that reads boolean, float and int extras with a default and writes
 * them with putExtra.
 */
package mobi.cylerix.camera.extras;

import android.content.Intent;

public class ExtrasBase {

    /**
     * The Intent is held by reference, so every set call changes the caller's own Intent, and
     * later reads on it see the new value.
     */
    private Intent mIntent;

    public ExtrasBase(Intent intent) {

        mIntent = intent;

    }

    protected boolean getBoolean(String name, boolean defaultValue) {

        return mIntent.getBooleanExtra(name, defaultValue);

    }

    protected float getFloat(String name, float defaultValue) {

        return mIntent.getFloatExtra(name, defaultValue);

    }

    protected int getInt(String name, int defaultValue) {

        return mIntent.getIntExtra(name, defaultValue);

    }

    protected void setBoolean(String name, boolean value) {

        mIntent.putExtra(name, value);

    }

    protected void setFloat(String name, float value) {

        mIntent.putExtra(name, value);

    }

    protected void setInt(String name, int value) {

        mIntent.putExtra(name, value);

    }

}
