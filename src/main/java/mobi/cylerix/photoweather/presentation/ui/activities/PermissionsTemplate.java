package mobi.cylerix.photoweather.presentation.ui.activities;

import mobi.cylerix.photoweather.helpers.IntentHelper;
import mobi.cylerix.photoweather.presentation.ui.listeners.IPermissionGallery;
import mobi.cylerix.photoweather.presentation.ui.listeners.IPermissionMiniGallery;
import mobi.cylerix.photoweather.presentation.ui.listeners.IPermissionPhoto;
import mobi.cylerix.photoweather.presentation.ui.listeners.IPermissionShare;
import mobi.cylerix.photoweather.presentation.ui.listeners.IPermissionVideo;

/**
 * Camera-screen layer. It chains location, then camera permission at start, tracks whether the
 * camera may start and stop, and forwards storage and audio grants to registered listeners.
 */
public class PermissionsTemplate extends PermissionsActivity {

    private IPermissionGallery mIPermissionGallery;
    private IPermissionMiniGallery mIPermissionMiniGallery;
    private IPermissionPhoto mIPermissionPhoto;
    private IPermissionShare mIPermissionShare;
    private IPermissionVideo mIVideo;

    private boolean mIsCameraStart;
    private boolean mIsVideoEnabled;
    private int mPermissionFor;

    /**
     * Purpose codes kept in mPermissionFor so the storage grant hooks know which listener to
     * notify.
     */
    public final int PERMISSION_MINI_GALLERY = 0;
    public final int PERMISSION_GALLERY = 1;
    public final int PERMISSION_SHARE = 2;
    public final int PERMISSION_PHOTO = 3;

    /**
     * Starts true so isCameraStop holds before any request has been made.
     */
    private boolean mIsCameraStop = true;

    /**
     * If permission to access location is not set, then start
     * request permission to access location. In other case - start
     * camera initialisation.
     */
    private void checkPermissionLocation() {
        // Location comes first. The camera check runs only once location is granted, either here
        // or later through onPermissionGrantedLocation.
        if (isPermissionLocation()) {
            initCameraProcess();
        } else {
            // Location is a two-name group, so a denial shows the retry-or-finish dialog.
            setIsLocationDialogQuit(true);
            requestLocationPermissions();
        }
    }

    /**
     * If permission to access camera is set, then mark the camera
     * as granted. In other case - request permission to access camera.
     */
    private void initCameraProcess() {
        if (isPermissionCamera()) {
            onPermissionGrantedCamera();
        } else {
            requestCameraPermissions();
        }
    }

    private void setExternalStorageReadMode(int ID) {
        // Below Android 6 nothing happens and no listener is called. Callers should check
        // isExternalStorageReadPermission first.
        if (isAndroid6orLater()) {
            mPermissionFor = ID;
            // While the prompt is up, both flags are cleared so isCameraStart and isCameraStop
            // report false.
            mIsCameraStart = false;
            mIsCameraStop = false;
            requestExternalStorageReadPermissions();
        }
    }

    private void setExternalStorageWriteMode(int ID) {
        if (isAndroid6orLater()) {
            mPermissionFor = ID;
            mIsCameraStart = false;
            mIsCameraStop = false;
            requestExternalStorageWritePermissions();
        }
    }

    //---------------------------------------------------------------
    //  ORGANIZATION SETTERS
    //---------------------------------------------------------------

    /**
     * Set for current class new instance of listener that
     * contains realisation of interface IPermissionGallery.
     */
    public void IPermissionGallery(IPermissionGallery iPermissionGallery) {
        mIPermissionGallery = iPermissionGallery;
    }
    /**
     * Set for current class new instance of listener that
     * contains realisation of interface IPermissionMiniGallery.
     */
    public void IPermissionMiniGallery(IPermissionMiniGallery iPermissionMiniGallery) {
        mIPermissionMiniGallery = iPermissionMiniGallery;
    }
    /**
     * Set for current class new instance of listener that
     * contains realisation of interface IPermissionPhoto.
     */
    public void IPermissionPhoto(IPermissionPhoto iPermissionPhoto) {
        mIPermissionPhoto = iPermissionPhoto;
    }
    /**
     * Set for current class new instance of listener that
     * contains realisation of interface IPermissionShare.
     */
    public void IPermissionShare(IPermissionShare iPermissionShare) {
        mIPermissionShare = iPermissionShare;
    }
    /**
     * Set for current class new instance of listener that
     * contains realisation of interface IPermissionVideo.
     */
    public void IPermissionVideo(IPermissionVideo iVideo) {
        mIVideo = iVideo;
    }

    protected void checkPermissionsOnPause() {
        // A pause caused by this activity's own prompt. If the camera is granted, start and stop
        // are both allowed. The flag is then cleared so the next pause counts as ordinary.
        if (isRequestPermissionPause()) {
            if (isPermissionCamera()) {
                mIsCameraStart = true;
                mIsCameraStop = true;
            }
            unsetIsRequestPermissionPause();
        } else {
            if (isPermissionCamera()) mIsCameraStart = true;
        }
    }

    protected void checkPermissionsOnResume() {
        // Once location is granted, any leftover permission dialog is closed on resume.
        if (isPermissionLocation()) {
            closeOpenedDialog();
        }
    }

    protected void checkPermissionsOnStart() {
        checkPermissionLocation();
    }

    /**
     * Check is permission to access Camera
     * @return is permission to access Camera
     */
    public boolean isCameraPermission() {
        return isAndroid6orLater() ? isPermissionCamera() : true;
    }

    public boolean isCameraStart() {
        // Always true below Android 6. From Android 6 on it is false without camera permission,
        // and otherwise the flag.
        return isAndroid6orLater() ? isPermissionCamera() ? mIsCameraStart : false : true;
    }

    public boolean isCameraStop() {
        return isAndroid6orLater() ? isPermissionCamera() ? mIsCameraStop : false : true;
    }

    /**
     * Check is permission to access External Storage
     *
     * @return True, if permission is set
     */
    public boolean isExternalStorageReadPermission() {
        return isAndroid6orLater() ? isPermissionReadExternalStorage() : true;
    }

    public boolean isExternalStorageWritePermission() {
        return isAndroid6orLater() ? isPermissionWriteExternalStorage() : true;
    }

    /**
     * This method check is current mode is video.
     */
    public boolean isVideoMode() {
        mIsVideoEnabled = IntentHelper.isCameraVideoMode(this);
        return mIsVideoEnabled;
    }

    @Override
    public void onPermissionGrantedCamera() {
        mIsCameraStart = true;
    }

    @Override
    protected void onPermissionGrantedLocation() {
        initCameraProcess();
    }

    @Override
    protected void onPermissionGrantedReadExternalStorage() {
        // mPermissionFor picks the listener. PERMISSION_PHOTO has no read case, and an unset
        // listener is skipped.
        switch (mPermissionFor) {
            case PERMISSION_MINI_GALLERY:
                if (mIPermissionMiniGallery != null) {
                    mIPermissionMiniGallery.onEnabled();
                }
                break;
            case PERMISSION_GALLERY:
                if (mIPermissionGallery != null) {
                    mIPermissionGallery.onEnabled();
                }
                break;
            case PERMISSION_SHARE:
                if (mIPermissionShare != null) mIPermissionShare.onEnabled();
                break;
        }
    }

    @Override
    public void onPermissionGrantedRecordAudio() {
        // Both flags are set even with no listener. Camera and editor switch to video mode only
        // when a video listener is registered.
        mIsVideoEnabled = true;
        mIsCameraStop = true;
        if (mIVideo != null) {
            IntentHelper.setCameraMode(this, true);
            IntentHelper.setEditorMode(this, true);
            mIVideo.onEnabled();
        }
    }

    @Override
    protected void onPermissionGrantedWriteExternalStorage() {
        switch (mPermissionFor) {
            case PERMISSION_PHOTO:
                if (mIPermissionPhoto != null) mIPermissionPhoto.onEnabled();
                break;
            case PERMISSION_SHARE:
                if (mIPermissionShare != null) mIPermissionShare.onEnabled();
                break;
        }
    }

    public void setExternalStoragePermissionGallery() {
        setExternalStorageReadMode(PERMISSION_GALLERY);
    }

    public void setExternalStoragePermissionMiniGallery() {
        setExternalStorageReadMode(PERMISSION_MINI_GALLERY);
    }

    public void setExternalStoragePermissionPhoto() {
        setExternalStorageWriteMode(PERMISSION_PHOTO);
    }

    public void setExternalStoragePermissionShare() {
        setExternalStorageReadMode(PERMISSION_SHARE);
    }

    public void setExternalStoragePermissionWriteShare() {
        setExternalStorageWriteMode(PERMISSION_SHARE);
    }

    /**
     * This method switch video mode.
     * If mobile operation system is Android 6 Marshmallow
     * and later version and permissions for video was
     * denied, then request permissions for video.
     * Finally the camera and editor modes are set
     * to the current video state.
     */
    public void switchVideoMode() {
        // Without every video permission the mode is not toggled. The calls below then rewrite the
        // camera and editor modes with the current, unchanged value.
        if (isAndroid6orLater()) {
            if (!isPermissionVideoCamera()) {
                mIsCameraStart = false;
                mIsCameraStop = false;
                requestVideoCameraPermissions();
            } else {
                mIsVideoEnabled = !mIsVideoEnabled;
            }
        } else {
            mIsVideoEnabled = !mIsVideoEnabled;
        }
        IntentHelper.setCameraMode(this, mIsVideoEnabled);
        IntentHelper.setEditorMode(this, mIsVideoEnabled);
    }
}
