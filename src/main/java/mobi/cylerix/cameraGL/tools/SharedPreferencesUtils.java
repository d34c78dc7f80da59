package mobi.cylerix.cameraGL.tools;

import android.content.SharedPreferences;

/**
 * All methods share one static preferences handle, so open switches the file for every caller.
 */
public class SharedPreferencesUtils {
    /**
     * Evaluated when the class is first used, so ContextWrapper must be able to supply preferences
     * by then.
     */
    private static SharedPreferences sharedPreferences = ContextWrapper.getSharedPreferences("preferences");

    public static void open(String name) {// switch to the shared preferences file with the given name
        sharedPreferences = ContextWrapper.getSharedPreferences(name);
    }
    /**
     * A label stored with a different type makes SharedPreferences throw ClassCastException.
     */
    public static int read(String label, int defaultValue) {// read from shared preferences
        return sharedPreferences.getInt(label, defaultValue);
    }
    public static String read(String label, String defaultValue) {// read from shared preferences
        return sharedPreferences.getString(label, defaultValue);
    }
    public static boolean read(String label, boolean defaultValue) {// read from shared preferences
        return sharedPreferences.getBoolean(label, defaultValue);
    }
    /**
     * apply writes to disk asynchronously, but a following read already sees the new value.
     */
    public static void save(String label, int value) {// save into shared preferences
        sharedPreferences.edit().putInt(label, value).apply();
    }
    public static void save(String label, String value) {// save into shared preferences
        sharedPreferences.edit().putString(label, value).apply();
    }
    public static void save(String label, boolean value) {// save into shared preferences
        sharedPreferences.edit().putBoolean(label, value).apply();
    }
}
