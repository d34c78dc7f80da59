/*
 * Checks and requests the storage and media read permissions and the legacy write permission,
 * choosing the permission names by the running API level. The checks and markReadRequested read
 * the Context through the static contextRef, so create must run first. With no live context, the
 * read check returns false, the write check returns false below Q, and
 * isPermissionPermanentlyDenied returns true. Each read request first sets a read_requested flag
 * in private shared preferences named after this class, and isPermissionPermanentlyDenied returns
 * false until that flag exists. Requests go through EasyPermissions with either a Fragment or an
 * Activity host.
 */
package app.media.store;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import androidx.fragment.app.Fragment;
import java.lang.ref.WeakReference;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Static helpers for the storage permissions.
 */
public final class PermissionUtils {

    /**
     * Held weakly and typed with a wildcard, so every reader casts get() to Context; once the
     * referent is cleared, each reader takes its no-context branch.
     */
    public static WeakReference<?> contextRef;

    /** Holds the application context for the checks (MyApplication calls this once). */
    public static void create(final Context context) {
        // A later call replaces the held reference rather than adding to it.
        contextRef = new WeakReference<>(context);
    }

    /**
     * Tests a different set per API level: below Q only READ_EXTERNAL_STORAGE; from Q up to
     * TIRAMISU that plus ACCESS_MEDIA_LOCATION; from TIRAMISU up to UPSIDE_DOWN_CAKE either
     * READ_MEDIA_IMAGES or READ_MEDIA_VIDEO plus ACCESS_MEDIA_LOCATION; from UPSIDE_DOWN_CAKE only
     * READ_MEDIA_VISUAL_USER_SELECTED.
     */
    public static boolean hasReadExternalStoragePermission() {

        Log.i(PermissionUtils.class.getName(), "hasPermissionsReadExternalStorage()");

        Context context = contextRef != null ? (Context) contextRef.get() : null;
        if (context != null) {

            // Queried on every level, but its result is used only below TIRAMISU.
            boolean hasReadStoragePermission = (EasyPermissions.hasPermissions(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return hasReadStoragePermission;
            }

            // On Q through S, for example, a granted READ_EXTERNAL_STORAGE with
            // ACCESS_MEDIA_LOCATION denied gives false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return hasReadStoragePermission && EasyPermissions.hasPermissions(
                        context,
                        Manifest.permission.ACCESS_MEDIA_LOCATION
                );
            }

            // Levels from UPSIDE_DOWN_CAKE fall past this branch to the single
            // READ_MEDIA_VISUAL_USER_SELECTED check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

                // Either media permission suffices, but location is still required: on API 33 with
                // images granted, video denied and location granted this returns true.
                return (EasyPermissions.hasPermissions(
                        context,
                        Manifest.permission.READ_MEDIA_IMAGES
                ) || EasyPermissions.hasPermissions(
                        context,
                        Manifest.permission.READ_MEDIA_VIDEO
                )) && EasyPermissions.hasPermissions(
                        context,
                        Manifest.permission.ACCESS_MEDIA_LOCATION
                );
            }

            // UPSIDE_DOWN_CAKE
            return EasyPermissions.hasPermissions(
                    context,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            );
        }

        // Reached when no context is held or the reference was cleared.
        return false;
    }

    /**
     * Only below Q is WRITE_EXTERNAL_STORAGE actually checked, and only that branch needs the held
     * context; from Q on the answer is true without any lookup.
     */
    public static boolean hasWriteExternalStoragePermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            Log.i(PermissionUtils.class.getName(), "hasPermissionsWriteExternalStorage() ANDROID <= 9 WRITE PERMISSION REQUIRED");

            Context context = contextRef != null ? (Context) contextRef.get() : null;
            if (context != null) {

                boolean hasWriteStoragePermission = (EasyPermissions.hasPermissions(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ));

                return hasWriteStoragePermission;
            }
        } else {

            Log.i(PermissionUtils.class.getName(), "hasPermissionsWriteExternalStorage() ANDROID >= 10 WRITE PERMISSION NOT REQUIRED");
            return true;
        }
        // Reached only below Q when no context is held.
        return false;
    }

    /**
     * Asks for the same per-level sets the read check tests, except that from UPSIDE_DOWN_CAKE it
     * asks for four permissions while the check looks only at READ_MEDIA_VISUAL_USER_SELECTED.
     */
    public static void requestReadStoragePermission(
            int requestCode,
            Fragment host,
            String rationale
    ) {

        Log.i(PermissionUtils.class.getName(), "requestPermissionsReadExternalStorage()");
        // Set before the request and regardless of its outcome, so the next
        // isPermissionPermanentlyDenied call reads the rationale flag instead of returning false.
        markReadRequested();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            EasyPermissions.requestPermissions(
                    host,
                    rationale,
                    requestCode,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }
            );
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            EasyPermissions.requestPermissions(
                    host,
                    rationale,
                    requestCode,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_MEDIA_LOCATION
                    }
            );
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

            EasyPermissions.requestPermissions(
                    host,
                    rationale,
                    requestCode,
                    new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.ACCESS_MEDIA_LOCATION
                    }
            );
        } else {

            // From UPSIDE_DOWN_CAKE the partial-access permission is added to the TIRAMISU set.
            EasyPermissions.requestPermissions(
                    host,
                    rationale,
                    requestCode,
                    new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.ACCESS_MEDIA_LOCATION,
                            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    }
            );
        }
    }

    /**
     * Same permission sets as requestReadStoragePermission, but for an activity host and with rationale
     * before requestCode in the parameter list.
     */
    public static void requestReadStoragePermissionFor(
            Activity host,
            String rationale,
            int requestCode
    ) {

        Log.i(PermissionUtils.class.getName(), "requestPermissionsReadExternalStorage()");
        // Sets the same flag as the Fragment variant, so both hosts feed one
        // isPermissionPermanentlyDenied state.
        markReadRequested();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            EasyPermissions.requestPermissions(
                    host,
                    rationale, requestCode,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }
            );
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            EasyPermissions.requestPermissions(
                    host,
                    rationale,
                    requestCode,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_MEDIA_LOCATION
                    }
            );
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

            EasyPermissions.requestPermissions(
                    host,
                    rationale,
                    requestCode,
                    new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.ACCESS_MEDIA_LOCATION
                    }
            );
        } else {

            EasyPermissions.requestPermissions(
                    host,
                    rationale,
                    requestCode,
                    new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.ACCESS_MEDIA_LOCATION,
                            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    }
            );
        }
    }

    /**
     * Below Q asks for WRITE_EXTERNAL_STORAGE; from Q on it only logs and makes no request at all,
     * matching hasWriteExternalStoragePermission returning true there.
     */
    public static void requestWriteStoragePermission(
            int requestCode,
            Fragment host,
            String rationale
    ) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            Log.i(PermissionUtils.class.getName(), "requestPermissionsWriteExternalStorage()");

            EasyPermissions.requestPermissions(
                    host,
                    rationale,
                    requestCode,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }
            );
        } else {
            Log.i(PermissionUtils.class.getName(), "requestPermissionsWriteExternalStorage() ANDROID >= 10 WRITE PERMISSION NOT REQUIRED");
        }
    }

    /** Remembers that the read permissions were asked for once, which isPermissionPermanentlyDenied needs. */
    private static void markReadRequested() {
        // Without a context nothing is stored, so the flag stays unset.
        Context context = contextRef != null ? (Context) contextRef.get() : null;
        if (context != null) {
            // Uses the class name as the preferences file name; apply writes to disk in the
            // background, but the in-memory value is visible to the next getBoolean at once.
            context.getSharedPreferences(PermissionUtils.class.getName(), Context.MODE_PRIVATE).edit().putBoolean("read_requested", true).apply();
        }
    }

    /**
     * Returns true when no context is held. A false rationale flag is read as permanent denial
     * once the read permissions have been asked for; before the first request (when that flag is
     * false too) this returns false, so the caller asks.
     */
    public static boolean isPermissionPermanentlyDenied(final Fragment host) {

        Log.i(PermissionUtils.class.getName(), "permissionPermanentlyDeniedReadExternalStorage()");

        Context context = contextRef != null ? (Context) contextRef.get() : null;
        if (context != null) {
            // The flag lives in shared preferences, so a single request in an earlier run is
            // enough to pass this gate.
            if (!context.getSharedPreferences(PermissionUtils.class.getName(), Context.MODE_PRIVATE).getBoolean("read_requested", false)) {
                return false;
            }

            // The split here is at TIRAMISU rather than Q: below it READ_EXTERNAL_STORAGE is
            // probed, then READ_MEDIA_IMAGES, then from UPSIDE_DOWN_CAKE
            // READ_MEDIA_VISUAL_USER_SELECTED.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

                return !host.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

                return !host.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES);

            } else {

                return !host.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            }
        }
        // Without a context the flag cannot be read, so the request gate is skipped.
        return true;
    }

}
