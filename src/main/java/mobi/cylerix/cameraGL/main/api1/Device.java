/*
 * Finds and opens a legacy Android camera facing the requested way, falling back to the other
 * direction when none opens. The constructor does all the work: it walks the camera ids, opens the
 * first whose facing matches, stores that id, and reports the resulting direction to ICameraModes.
 * The CameraInfo object filled during that search is reused later to re-read facing and sensor
 * orientation for the stored id. stopCamera releases the device, after which getCamera returns
 * null.
 */
package mobi.cylerix.cameraGL.main.api1;

import android.hardware.Camera;

import mobi.cylerix.cameraGL.interfaces.ICameraModes;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.tools.Console;

public class Device {

    private Camera.CameraInfo mCameraInfo;

    private Camera mCamera;
    private int mCameraId;
    /**
     * Starts as the request but is overwritten by each open attempt, so after construction it
     * names the direction last tried, not necessarily the one asked for.
     */
    private CameraModes.Direction mCameraTypeRequest;

    private ICameraModes mICameraModes;

    //region constructors

        public Device(CameraModes.Direction cameraTypeRequest, ICameraModes iCameraModes) {
            mCameraTypeRequest = cameraTypeRequest == null
                    ? CameraModes.Direction.Any
                    : cameraTypeRequest;

            mICameraModes = iCameraModes;

            setCamera();
        }

    //endregion

    private Camera getCamera(int cameraFacing) {
        mCameraInfo = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();

        for (int camIdx = 0; camIdx < count; camIdx++) {
            Camera.getCameraInfo(camIdx, mCameraInfo);

            if (mCameraInfo.facing == cameraFacing) {
                Camera camera = null;
                setCameraId(camIdx);

                try {
                    camera = Camera.open(camIdx);
                } catch (RuntimeException ex) {
                    Console.exception(getClass(), ex);
                }

                return camera;
            }
        }

        return null;
    }

    private Camera getCameraBack() {
        mCameraTypeRequest = CameraModes.Direction.Back;
        return getCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private Camera getCameraFront() {
        mCameraTypeRequest = CameraModes.Direction.Front;
        return getCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private boolean isFacing(int cameraFacing) {
        // The stored id is re-queried on each call, because a fallback search may have left the
        // cached info describing a different id.
        if (mCameraInfo == null) {
            return false;
        }

        Camera.getCameraInfo(mCameraId, mCameraInfo);

        return mCameraInfo != null
                && mCameraInfo.facing == cameraFacing;
    }

    /**
     * Example: a Back request on a device with no openable back camera ends with the front camera
     * and mCameraTypeRequest set to Front. If both fail, the field holds the last direction tried.
     * Listeners are notified in every case.
     */
    private void setCamera() {
        switch (mCameraTypeRequest) {
            case Any:
            case Back:
                mCamera = getCameraBack();
                mCamera = mCamera == null ? getCameraFront() : mCamera;
                break;
            case Front:
                mCamera = getCameraFront();
                mCamera = mCamera == null ? getCameraBack() : mCamera;
                break;
        }

        setICameraMode();

        if (mCamera == null) {
            Console.error(getClass(), "Camera not initialized.");
        }
    }

    private void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    private void setICameraMode() {
        if (mICameraModes == null) {
            return;
        }

        mICameraModes.onCameraDirection(mCameraTypeRequest);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public CameraModes.Direction getCameraDirection() {
        return mCameraTypeRequest;
    }

    /**
     * This is the toggle target for switching cameras: Front gives Back, while Back or Any gives
     * Front.
     */
    public CameraModes.Direction getCameraDirectionNext() {
        if (mCameraTypeRequest == null) {
            return null;
        }

        return mCameraTypeRequest == CameraModes.Direction.Front
                ? CameraModes.Direction.Back
                : CameraModes.Direction.Front;
    }

    /**
     * Returns the sensor mounting angle in degrees for the stored id. It is null only when no
     * search has filled the info object.
     */
    public Integer getCameraOrientation() {
        if (mCameraInfo == null) {
            return null;
        }

        Camera.getCameraInfo(mCameraId, mCameraInfo);

        return mCameraInfo.orientation;
    }

    public boolean isBack() {
        return isFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean isFront() {
        return isFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Releases the device; a second call does nothing because the field is cleared.
     */
    public void stopCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
