/*
 * Applies flash and focus settings to an already opened legacy Android camera through one shared
 * Camera.Parameters object. Mode helpers built from that object pick the flash or focus value.
 * Base copies the chosen value into the parameters and pushes them to the camera with
 * Camera.setParameters, and each flash change is reported to the ICameraModes listener.
 * Focus-complete events reach the IBase1APIListener through the callback that getAutoFocusCallback
 * hands out. When the parameters are null no helper exists, so the mode setters return early and
 * the queries report no mode.
 */
package mobi.cylerix.cameraGL.main.api1;

import android.content.Context;
import android.hardware.Camera;

import mobi.cylerix.cameraGL.interfaces.IBase1APIListener;
import mobi.cylerix.cameraGL.interfaces.ICameraModes;
import mobi.cylerix.cameraGL.main.modes.Camera1APIFlashModes;
import mobi.cylerix.cameraGL.main.modes.Camera1APIFocusModes;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.tools.Console;

public class Base {

    private Context mContext;
    private Camera mCamera;
    private Camera.Parameters mCameraParameters;

    private Camera1APIFlashModes mFlashModes;
    private Camera1APIFocusModes mFocusModes;

    private Camera.AutoFocusCallback mAutoFocusCallback;

    private ICameraModes mICameraModes;
    private IBase1APIListener mIBase1APIListener;

    /**
     * Helpers are built only when parameters exist; the callback and the initial flash report
     * follow, so an ICameraModes listener learns the starting flash mode during construction, and
     * hears nothing when no helper exists.
     */
    public Base(Context context, Camera camera, Camera.Parameters cameraParameters,
                IBase1APIListener iBase1APIListener, ICameraModes iCameraModes) {
        mContext = context;
        mCamera = camera;
        mCameraParameters = cameraParameters;

        mIBase1APIListener = iBase1APIListener;
        mICameraModes = iCameraModes;

        if (cameraParameters != null) {
            mFlashModes = new Camera1APIFlashModes(cameraParameters);
            mFocusModes = new Camera1APIFocusModes(cameraParameters);
        }

        setAutoFocusCallBack();
        setIFlashMode();
    }

    private void setAutoFocusCallBack() {
        // Failed focus attempts are dropped, so the listener only hears about successful ones.
        mAutoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    if (mIBase1APIListener != null) {
                        mIBase1APIListener.onAutoFocusFinished();
                    }
                }
            }
        };
    }

    /**
     * This is the shared tail of both public flash setters: the helper has already moved to the
     * new mode, so this writes its mapped parameter value, applies it to the camera, then reports
     * the new mode.
     */
    private void setFlashMode() {
        if (mCamera == null || mCameraParameters == null
                || mFlashModes == null || !mFlashModes.isModes()) {
            return;
        }

        mCameraParameters.setFlashMode(mFlashModes.getFlashModeMapped());
        mCamera.setParameters(mCameraParameters);

        setIFlashMode();
    }

    private void setFocusPicture() {
        if (mFocusModes == null || !mFocusModes.isModes()) {
            return;
        }

        mFocusModes.setFocusPicture();
    }

    private void setFocusVideo() {
        if (mFocusModes == null || !mFocusModes.isModes()) {
            return;
        }

        mFocusModes.setFocusVideo();
    }

    private void setIFlashMode() {
        if (mICameraModes == null || mFlashModes == null) {
            return;
        }

        mICameraModes.onChangeFlashMode(mFlashModes.getFlashMode());
    }

    public Camera.AutoFocusCallback getAutoFocusCallback() {
        return mAutoFocusCallback;
    }

    public String getFlashModeName() {
        return mFlashModes == null
                ? "None"
                : mFlashModes.getFlashModeName();
    }

    public boolean isNoAutoFocusSelected() {
        return mFocusModes != null && mFocusModes.isNoAutoSelected();
    }

    public boolean isNoFlash() {
        return mFlashModes != null && mFlashModes.isNoAny();
    }

    public boolean isNoFocus() {
        return mFocusModes != null && mFocusModes.isNoAny();
    }

    /**
     * Unlike the mode setters, this catches a RuntimeException from the camera and only logs it.
     */
    public void setCameraParameters(Camera.Parameters cameraParameters) {
        if (mCamera == null || cameraParameters == null) {
            return;
        }

        try {
            mCamera.setParameters(cameraParameters);
        } catch (RuntimeException ex) {
            Console.exception(getClass(), ex);
        }
    }

    public void setFlashMode(CameraModes.Flash flashMode) {
        if (mFlashModes == null || !mFlashModes.isModes()) {
            return;
        }

        mFlashModes.setFlashMode(flashMode);

        setFlashMode();
    }

    /**
     * Advances the flash helper to its next mode, in the helper's own order, and applies it the
     * same way setFlashMode does.
     */
    public void setFlashModeNext() {
        if (mFlashModes == null || !mFlashModes.isModes()) {
            return;
        }

        mFlashModes.setNext();

        setFlashMode();
    }

    /**
     * The helper picks the picture or video focus mode first; then the recording hint and that
     * mode go into the parameters in one setParameters call. Without a camera or parameters, only
     * the helper's selection changes.
     */
    public void setFocusMode(boolean isVideo) {
        if (isVideo) {
            setFocusVideo();
        } else {
            setFocusPicture();
        }

        if (mCamera == null || mCameraParameters == null
                || mFocusModes == null || !mFocusModes.isModes()) {
            return;
        }

        mCameraParameters.setRecordingHint(isVideo);

        String focusMode = mFocusModes.getFocusMode();
        mCameraParameters.setFocusMode(focusMode);
        mCamera.setParameters(mCameraParameters);
    }
}
