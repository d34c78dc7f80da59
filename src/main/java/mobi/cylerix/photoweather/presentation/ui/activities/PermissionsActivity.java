/*
 * Manages Android 6+ runtime permissions for an activity base class, grouping permission names
 * into fixed templates such as contacts, location, storage and video. The request methods set a
 * pause flag, then call requestPermissions; onRequestPermissionsResult routes the answer by the
 * permission names it contains, not by the request code. A single-name result is mapped through
 * getRCId, and a multi-name result is matched against the templates. A grant calls an empty
 * onPermissionGranted hook for subclasses to override. A denial either finishes the activity,
 * shows an information alert, or shows an Ok/Cancel alert whose Ok button re-requests the group
 * stored in mPermissionRC.
 */
package mobi.cylerix.photoweather.presentation.ui.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

import mobi.cylerix.photoweather.util.Console;
import mobi.cylerix.photoweather.util.Text;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionsActivity extends AppCompatActivity {

    /**
     * Permission groups passed to requestPermissions and also used as match patterns for
     * multi-name results, so changing an entry changes both what is asked and how its answer is
     * recognised.
     */
    private static final String[] PERMISSIONS_TEMPLATE_CONTACTS = { Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };
    private static final String[] PERMISSIONS_TEMPLATE_LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };
    private static final String[] PERMISSIONS_TEMPLATE_RECORD_AUDIO = { Manifest.permission.RECORD_AUDIO };
    private static final String[] PERMISSIONS_TEMPLATE_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] PERMISSIONS_TEMPLATE_STORAGE_READ = { Manifest.permission.READ_EXTERNAL_STORAGE };
    private static final String[] PERMISSIONS_TEMPLATE_STORAGE_WRITE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final String[] PERMISSIONS_TEMPLATE_CAMERA = { Manifest.permission.CAMERA };
    private static final String[] PERMISSIONS_TEMPLATE_VIDEO = { Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Request codes double as group identifiers in the switch statements; 206 and 207 come only
     * from getRCId for single storage names, and 199 marks a name with no group.
     */
    private static final int RC_UNKNOWN = 199;
    private static final int RC_CONTACTS = 200;
    private static final int RC_CAMERA = 201;
    private static final int RC_LOCATION = 202;
    private static final int RC_RECORD_AUDIO = 203;
    private static final int RC_STORAGE = 204;
    private static final int RC_VIDEO_CAMERA = 205;
    private static final int RC_STORAGE_WRITE = 206;
    private static final int RC_STORAGE_READ = 207;
    private static final int RC_SETTINGS_WRITE = 208;

    /**
     * Only one alert is kept at a time; closeOpenedDialog dismisses and clears it before a new one
     * is built.
     */
    private AlertDialog mAlertDialog;
    /**
     * Each per-group quit flag chooses how a denial is answered: on a multi-name result, true
     * gives the Ok/Cancel alert that can finish the activity, and false gives the plain alert; on
     * a single-name result, true finishes at once.
     */
    private boolean mIsCameraDialogQuit;
    private boolean mIsContactsDialogQuit;
    private boolean mIsExternalStorageDialogQuit;
    private boolean mIsLocationDialogQuit;
    private boolean mIsRecordAudioDialogQuit;
    private boolean mIsStorageDialogQuit;
    private boolean mIsVideoCameraDialogQuit;
    private boolean mOpenWriteSettingsDialog;
    /**
     * Set by every request method before the system prompt appears, so a subclass onPause can tell
     * that the pause came from the prompt; PermissionsTemplate.checkPermissionsOnPause reads and
     * clears it.
     */
    private boolean mIsRequestPermissionsPause;
    /**
     * Group code of the alert last shown, read later by the Ok listener to know which group to
     * request again.
     */
    private int mPermissionRC;

    /**
     * Ok on the retry alert asks again for the group saved in mPermissionRC; codes outside the six
     * handled groups do nothing.
     */
    private DialogInterface.OnClickListener mDialogWithQuitOK = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            requestPermission();
        }

        private void requestPermission() {
            switch (PermissionsActivity.this.mPermissionRC) {
                case RC_CONTACTS:
                    requestContactsPermissions();
                    break;
                case RC_CAMERA:
                    requestCameraPermissions();
                    break;
                case RC_LOCATION:
                    requestLocationPermissions();
                    break;
                case RC_RECORD_AUDIO:
                    requestRecordAudioPermission();
                    break;
                case RC_STORAGE:
                    requestExternalStoragePermissions();
                    break;
                case RC_VIDEO_CAMERA:
                    requestVideoCameraPermissions();
                    break;
            }
        }
    };
    /**
     * Cancel on the retry alert ends the activity.
     */
    private DialogInterface.OnClickListener mDialogWithQuitCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finishActivity();
        }
    };
    /**
     * Empty on purpose: pressing the button only closes the alert, as AlertDialog buttons dismiss
     * their dialog by default.
     */
    private DialogInterface.OnClickListener mDialogListenerIKnow = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    /**
     * Handles results that name two or more permissions. Templates are tried in order, and the
     * first one whose every entry appears in the result wins. A result may hold extra names, so
     * the order of these checks decides which group a superset result is credited to. Record
     * audio is skipped for a result that holds the whole video group, whose template contains it.
     */
    private void checkPermissionsByTemplate(String[] permissions, int[] grantResults) {
        // The value -1 means no template matched; in that case the method returns without any
        // callback or alert.
        int rc = -1;
        boolean isQuit = false;
        // Example: a result of {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE} fails contacts, camera and
        // location, matches record audio but also video so skips it, fails storage (READ missing,
        // count 1 of 2), and is finally credited to RC_VIDEO_CAMERA.
        if (isPermissionsTemplate(permissions, PERMISSIONS_TEMPLATE_CONTACTS)) {
            rc = RC_CONTACTS;
            isQuit = mIsContactsDialogQuit;
        }
        else if (isPermissionsTemplate(permissions, PERMISSIONS_TEMPLATE_CAMERA)) {
            rc = RC_CAMERA;
            isQuit = mIsCameraDialogQuit;
        }
        else if (isPermissionsTemplate(permissions, PERMISSIONS_TEMPLATE_LOCATION)) {
            rc = RC_LOCATION;
            isQuit = mIsLocationDialogQuit;
        }
        else if (isPermissionsTemplate(permissions, PERMISSIONS_TEMPLATE_RECORD_AUDIO)
                && !isPermissionsTemplate(permissions, PERMISSIONS_TEMPLATE_VIDEO)) {
            rc = RC_RECORD_AUDIO;
            isQuit = mIsRecordAudioDialogQuit;
        }
        else if (isPermissionsTemplate(permissions, PERMISSIONS_TEMPLATE_STORAGE)) {
            rc = RC_STORAGE;
            isQuit = mIsStorageDialogQuit;
        }
        else if (isPermissionsTemplate(permissions, PERMISSIONS_TEMPLATE_VIDEO)) {
            rc = RC_VIDEO_CAMERA;
            isQuit = mIsVideoCameraDialogQuit;
        }
        if (rc == -1) return;
        // Any single denied entry counts as denial for the whole group, so a group is granted only
        // when no result is PERMISSION_DENIED.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                if (isQuit) dialogWithFinish(rc);
                else dialog(rc);
                return;
            }
        }
        switch (rc) {
            case RC_CONTACTS:
                onPermissionGrantedContacts();
                break;
            case RC_CAMERA:
                onPermissionGrantedCamera();
                break;
            case RC_LOCATION:
                onPermissionGrantedLocation();
                break;
            case RC_RECORD_AUDIO:
                onPermissionGrantedRecordAudio();
                break;
            case RC_STORAGE:
                onPermissionGrantedExternalStorage();
                break;
            case RC_VIDEO_CAMERA:
                onPermissionGrantedVideoCamera();
                break;
        }
    }

    private void dialog(int ID) {
        // Dismisses a previous alert first, so repeated denials never stack dialogs.
        closeOpenedDialog();

        String name = getNameByRC(ID);
        String msg = "You didn't set the permissions for " + name;
        // Saved before showing so a later Ok press can re-request the same group.
        mPermissionRC = ID;
        // Not cancelable, so back or an outside tap cannot close it; only the button does.
        mAlertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("I know", mDialogListenerIKnow)
                .create();
        mAlertDialog.show();
    }

    private void dialogWithFinish(int ID) {
        closeOpenedDialog();

        String name = getNameByRC(ID);
        String msg = "Please accept " + name + " permissions";
        // Stored for mDialogWithQuitOK, which switches on this value to choose the request to
        // repeat.
        mPermissionRC = ID;
        mAlertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("Ok", mDialogWithQuitOK)
                .setNegativeButton("Cancel", mDialogWithQuitCancel)
                .create();
        mAlertDialog.show();
    }

    private void finishActivity() {
        finish();
    }

    /**
     *  Get Android API number of current mobile device
     *  @return API Number
     */
    private int getAPINumber() {
        return Build.VERSION.SDK_INT;
    }

    private String getNameByRC(int ID) {
        // Codes outside the six groups, for example RC_SETTINGS_WRITE, RC_STORAGE_READ or
        // RC_UNKNOWN, keep this empty name, so the alert text ends right after "for ".
        String name = "";
        switch (ID) {
            case RC_CONTACTS:
                name = "Contacts";
                break;
            case RC_CAMERA:
                name = "Camera";
                break;
            case RC_LOCATION:
                name = "Location";
                break;
            case RC_RECORD_AUDIO:
                name = "Record Audio";
                break;
            case RC_STORAGE:
                name = "Storage";
                break;
            case RC_VIDEO_CAMERA:
                name = "Video Camera";
                break;
        }
        return name;
    }

    /**
     * Maps one permission name to a group code for single-name results; READ and WRITE external
     * storage get their own codes so they reach separate grant hooks.
     */
    private int getRCId(String str) {
        if (str.equals(Manifest.permission.CAMERA)) {
            return RC_CAMERA;
        }
        if (str.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return RC_STORAGE_READ;
        }
        if (str.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return RC_STORAGE_WRITE;
        }
        if (str.equals(Manifest.permission.RECORD_AUDIO)) {
            return RC_RECORD_AUDIO;
        }
        if (str.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return RC_LOCATION;
        }
        // Any other name, including COARSE location and the contacts names, yields RC_UNKNOWN,
        // which no switch case handles.
        return RC_UNKNOWN;
    }

    private boolean isMorePermissions(String[] permissions) {
        // Null or a single entry gives false; only two or more names take the template path.
        if (permissions != null && permissions.length > 1) {
            return true;
        }
        return false;
    }

    private boolean isPermission(String permission) {
        // Below API 23 every permission counts as granted, since runtime checks begin with Android
        // 6.
        return isAndroid6orLater() ? isPermissionFromAPI23(permission) : true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isPermissionFromAPI23(String permission) {
        return ContextCompat.checkSelfPermission(getApplicationContext(),
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check two arrays for contains identical strings.
     * @param templatePermissions for checking
     * @param standardPermissions for checking
     * @return true if two arrays have all similar permissions
     */
    private boolean isPermissionsTemplate(String[] templatePermissions, String[] standardPermissions) {
        // Despite the parameter names, the first array is the result being tested and the second
        // is the template it must contain.
        int identicalStringCount = 0;

        // Reads element 0, so the first array must not be empty; the only caller reaches this with
        // two or more entries.
        if (templatePermissions != null && !Text.isEmpty(templatePermissions[0])) {

            for (String standard : standardPermissions) {
                for (String template : templatePermissions) {
                    // Counts every match, so a result listing a template name twice adds two to
                    // the count.
                    if (template.equals(standard)) identicalStringCount++;
                }
            }
        } else {
            return false;
        }
        // True when the count equals the template length. Example: result {FINE, COARSE} against
        // the location template gives 2 == 2; against the storage template gives 0.
        if (identicalStringCount == standardPermissions.length) return true;
        return false;
    }

    private void openWriteSettingsDialog() {
        // Opens the system screen where the user grants this package permission to change system
        // settings.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        // Needed because the intent starts the settings screen as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            // Set only after startActivity returns, so the flag records that the screen was
            // actually launched.
            mOpenWriteSettingsDialog = true;
        } catch (Exception exception) {
            // A failed launch is logged and leaves the flag false instead of ending the activity.
            mOpenWriteSettingsDialog = false;
            Console.exception(this.getClass(), exception);
        }
    }

    private void setIsRequestPermissionPause() {
        mIsRequestPermissionsPause = true;
    }

    /**
     * Close android alert dialog if this dialog was opened
     */
    protected void closeOpenedDialog() {
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, so a second call does nothing.
            mAlertDialog = null;
        }
    }

    public boolean getOpenWriteSettingsDialog() {
        return mOpenWriteSettingsDialog;
    }

    /**
     *  Check current mobile device version Android 6 & later
     *  @return true - 6 & latest Android version , false - older versions
     */
    protected boolean isAndroid6orLater() {
        // API 23 and above count as Android 6 or later.
        return (getAPINumber() > 22) ? true : false;
    }

    protected boolean isPermissionAccessFineLocation() {
        return isPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected boolean isPermissionCamera() {
        return isPermission(Manifest.permission.CAMERA);
    }

    protected boolean isPermissionCoarseLocation() {
        return isPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Check is android has permissions to read/write address book
     * @return true if access is granted
     */
    public boolean isPermissionContacts() {
        // Both halves must be granted; either missing one gives false.
        return isPermissionReadContacts() && isPermissionWriteContacts();
    }

    public boolean isPermissionExternalStorage() {
        return isPermissionReadExternalStorage() && isPermissionWriteExternalStorage();
    }

    /**
     * Check is project can use both access fine and coarse location
     * @return true if access is granted
     */
    protected boolean isPermissionLocation() {
        return isPermissionAccessFineLocation() && isPermissionCoarseLocation();
    }

    protected boolean isPermissionReadContacts() {
        return isPermission(Manifest.permission.READ_CONTACTS);
    }

    protected boolean isPermissionReadExternalStorage() {
        return isPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean isPermissionRecordAudio() {
        return isPermission(Manifest.permission.RECORD_AUDIO);
    }

    public boolean isPermissionVideoCamera() {
        // Video needs all three of camera, audio and write storage, matching the video template
        // plus camera.
        return isPermissionCamera() && isPermissionRecordAudio() && isPermissionWriteExternalStorage();
    }

    protected boolean isPermissionWriteContacts() {
        return isPermission(Manifest.permission.WRITE_CONTACTS);
    }

    protected boolean isPermissionWriteExternalStorage() {
        return isPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected boolean isRequestPermissionPause() {
        return mIsRequestPermissionsPause;
    }

    public boolean isWriteSettings() {
        // Below API 23 this setting needs no runtime grant, so true is returned.
        if (getAPINumber() < 23) {
            return true;
        } else {
            return Settings.System.canWrite(getApplicationContext());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Null, empty, or a first name that Text treats as empty goes to the framework handler and
        // nothing else.
        if (permissions == null || permissions.length == 0 || !Text.isNotEmpty(permissions[0])) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Multi-name results are resolved by template only; the single-name code below never
            // sees them.
            if (isMorePermissions(permissions)) {
                checkPermissionsByTemplate(permissions, grantResults);
                return;
            }
            String permission = permissions[0];
            // Assumes grantResults has at least one entry alongside the permission name.
            int grantResult = grantResults[0];
            // The group comes from the permission name, so requestCode is ignored; a storage read
            // requested under RC_STORAGE still arrives as RC_STORAGE_READ.
            int requestCodeID = getRCId(permission);
            // A result that is neither granted nor denied falls through both branches and does
            // nothing.
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                switch (requestCodeID) {
                    case RC_CONTACTS:
                        onPermissionGrantedContacts();
                        break;
                    case RC_CAMERA:
                        onPermissionGrantedCamera();
                        break;
                    case RC_LOCATION:
                        onPermissionGrantedLocation();
                        break;
                    case RC_RECORD_AUDIO:
                        onPermissionGrantedRecordAudio();
                        break;
                    case RC_STORAGE_WRITE:
                        onPermissionGrantedWriteExternalStorage();
                        break;
                    case RC_STORAGE_READ:
                        onPermissionGrantedReadExternalStorage();
                }
            } else if (grantResult == PackageManager.PERMISSION_DENIED) {
                // Codes with no case, such as RC_UNKNOWN, keep false and go on to the plain alert.
                boolean quitPermissionFlag = false;
                switch (requestCodeID) {
                    case RC_CONTACTS:
                        quitPermissionFlag = mIsContactsDialogQuit;
                        break;
                    case RC_CAMERA:
                        quitPermissionFlag = mIsCameraDialogQuit;
                        break;
                    case RC_LOCATION:
                        quitPermissionFlag = mIsLocationDialogQuit;
                        break;
                    case RC_RECORD_AUDIO:
                        quitPermissionFlag = mIsRecordAudioDialogQuit;
                        break;
                    case RC_STORAGE_WRITE:
                        // Read and write storage share one quit flag.
                        quitPermissionFlag = mIsStorageDialogQuit;
                        break;
                    case RC_STORAGE_READ:
                        quitPermissionFlag = mIsStorageDialogQuit;
                        break;
                }
                // Unlike the multi-name path, a single-name denial with its quit flag set closes
                // the activity at once, with no Ok/Cancel alert.
                if (quitPermissionFlag) finishActivity();
                else {
                    dialog(requestCodeID);
                }
            }
        }
    }

    /**
     * Empty hooks; subclasses override those they need, as PermissionsTemplate does for camera,
     * location, audio and storage.
     */
    protected void onPermissionGrantedCamera() {}

    protected void onPermissionGrantedContacts() {}

    protected void onPermissionGrantedExternalStorage() {}

    protected void onPermissionGrantedLocation() {}

    protected void onPermissionGrantedReadExternalStorage() {}

    protected void onPermissionGrantedRecordAudio() {}

    protected void onPermissionGrantedVideoCamera() {}

    protected void onPermissionGrantedWriteExternalStorage() {}

    protected void onPermissionGrantedWriteSettings() {}

    /**
     * Open dialog that user didn't give WRITE_SETTINGS permission
     * to application
     */
    public void openDialogRefuseWriteSettings() {
        dialog(RC_SETTINGS_WRITE);
    }

    public void requestCameraPermissions() {
        // Each request marks the pause first, because the system prompt pauses the activity before
        // any result arrives.
        setIsRequestPermissionPause();
        requestPermissions(PERMISSIONS_TEMPLATE_CAMERA, RC_CAMERA);
    }

    public void requestContactsPermissions() {
        setIsRequestPermissionPause();
        requestPermissions(PERMISSIONS_TEMPLATE_CONTACTS, RC_CONTACTS);
    }

    protected void requestExternalStoragePermissions() {
        setIsRequestPermissionPause();
        requestPermissions(PERMISSIONS_TEMPLATE_STORAGE, RC_STORAGE);
    }

    public void requestExternalStorageReadPermissions() {
        setIsRequestPermissionPause();
        // Sent with RC_STORAGE, but the one-name result is routed by name to
        // onPermissionGrantedReadExternalStorage.
        requestPermissions(PERMISSIONS_TEMPLATE_STORAGE_READ, RC_STORAGE);
    }

    public void requestExternalStorageWritePermissions() {
        setIsRequestPermissionPause();
        // A one-name result reaches onPermissionGrantedWriteExternalStorage, since routing goes by
        // name and not by this request code.
        requestPermissions(PERMISSIONS_TEMPLATE_STORAGE_WRITE, RC_STORAGE);
    }

    protected void requestLocationPermissions() {
        setIsRequestPermissionPause();
        requestPermissions(PERMISSIONS_TEMPLATE_LOCATION, RC_LOCATION);
    }

    public void requestRecordAudioPermission() {
        setIsRequestPermissionPause();
        requestPermissions(PERMISSIONS_TEMPLATE_RECORD_AUDIO, RC_RECORD_AUDIO);
    }

    protected void requestVideoCameraPermissions() {
        setIsRequestPermissionPause();
        // The two-name result matches the video template and leads to
        // onPermissionGrantedVideoCamera when neither name is denied.
        requestPermissions(PERMISSIONS_TEMPLATE_VIDEO, RC_VIDEO_CAMERA);
    }

    public void requestWriteSettingsPermission() {
        openWriteSettingsDialog();
    }

    public void setIsCameraDialogQuit(boolean isCameraDialogQuit) {
        this.mIsCameraDialogQuit = isCameraDialogQuit;
    }

    public void setIsContactsDialogQuit(boolean isContactsDialogQuit) {
        this.mIsContactsDialogQuit = isContactsDialogQuit;
    }

    public void setIsExternalStorageDialogQuit(boolean isExternalStorageDialogQuit) {
        this.mIsExternalStorageDialogQuit = isExternalStorageDialogQuit;
    }

    public void setIsLocationDialogQuit(boolean isLocationDialogQuit) {
        this.mIsLocationDialogQuit = isLocationDialogQuit;
    }

    public void setIsRecordAudioDialogQuit(boolean isRecordAudioDialogQuit) {
        this.mIsRecordAudioDialogQuit = isRecordAudioDialogQuit;
    }

    public void setIsStorageDialogQuit(boolean isStorageDialogQuit) {
        this.mIsStorageDialogQuit = isStorageDialogQuit;
    }

    public void setIsVideoCameraDialogQuit(boolean isVideoCameraDialogQuit) {
        this.mIsVideoCameraDialogQuit = isVideoCameraDialogQuit;
    }

    public void setOpenWriteSettingsDialog(boolean openWriteSettingsDialog) {
        this.mOpenWriteSettingsDialog = openWriteSettingsDialog;
    }

    /**
     * Called by the subclass once it has handled a prompt-caused pause, so the next pause counts
     * as an ordinary one.
     */
    protected void unsetIsRequestPermissionPause() {
        mIsRequestPermissionsPause = false;
    }
}
