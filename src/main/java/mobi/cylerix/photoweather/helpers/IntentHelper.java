/*
 * Stores two boolean flags, camera mode and editor mode, as extras on the calling activity's own
 * launch Intent, keyed by string resources. Setters write into the Intent that getIntent returns,
 * so later reads on that activity see the value. Readers return false for a null activity or an
 * absent extra.
 */
package mobi.cylerix.photoweather.helpers;

import android.app.Activity;
import android.content.Intent;

import mobi.cylerix.photoweather.R;

public class IntentHelper {

    public static final boolean YES = true;
    public static final boolean NO = false;

    /**
     * Name the true and false values that callers pass to the mode setters.
     */
    public static final boolean VIDEO_MODE = true;
    public static final boolean PHOTO_MODE = false;

    public static void setCameraMode(Activity activity, boolean boolValue) {
        Intent intent = activity.getIntent();
        intent.putExtra(activity.getString(R.string.camera_mode), boolValue);
    }

    public static boolean isCameraVideoMode(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent = activity.getIntent();
        return intent.getBooleanExtra(activity.getString(R.string.camera_mode), false);
    }

    public static void setEditorMode(Activity activity, boolean videoMode) {
        Intent intent = activity.getIntent();
        intent.putExtra(activity.getString(R.string.editor_mode), videoMode);
    }

    public static boolean isEditorVideoMode(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent = activity.getIntent();
        return intent.getBooleanExtra(activity.getString(R.string.editor_mode), false);
    }

}
