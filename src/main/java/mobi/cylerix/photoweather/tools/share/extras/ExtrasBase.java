/*
 * Typed access to one Intent's extras, for subclasses that keep share state in it. Getters return
 * the given default when the key is absent, and setters overwrite any existing value under the
 * key.
 */
package mobi.cylerix.photoweather.tools.share.extras;

import android.content.Intent;

public class ExtrasBase {
    private Intent mIntent = null;

    public ExtrasBase(Intent intent) {
        this.mIntent = intent;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return this.mIntent.getBooleanExtra(key, defaultValue);
    }

    protected float getFloat(String key, float defaultValue) {
        return this.mIntent.getFloatExtra(key, defaultValue);
    }

    protected int getInt(String key, int defaultValue) {
        return this.mIntent.getIntExtra(key, defaultValue);
    }

    protected void setBoolean(String key, boolean extra) {
        this.mIntent.putExtra(key, extra);
    }

    protected void setFloat(String key, float extra) {
        this.mIntent.putExtra(key, extra);
    }

    protected void setInt(String key, int extra) {
        this.mIntent.putExtra(key, extra);
    }
}
