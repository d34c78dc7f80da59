/*
 * Drives a legacy android.hardware.Camera through the CameraAPIBase lifecycle: create opens the
 * device for the stored direction, setupCamera derives preview and video sizes and builds the
 * Base, Preview and Photo helpers from one shared Camera.Parameters object, and the preview then
 * starts on the GL view's texture. Still capture runs either at once or after an autofocus pass,
 * and the JPEG arrives through the PictureCallback implementation, which clears the capture flags
 * and forwards the bytes to mListener. Switching or restarting the camera is a full stop followed
 * by start. Ratio and video calls have empty bodies here.
 */
package mobi.cylerix.cameraGL.main.common;

import android.hardware.Camera;
import androidx.appcompat.app.AppCompatActivity;

import mobi.cylerix.cameraGL.interfaces.IBase1APIListener;
import mobi.cylerix.cameraGL.interfaces.ICameraModes;
import mobi.cylerix.cameraGL.main.api1.Base;
import mobi.cylerix.cameraGL.main.api1.Device;
import mobi.cylerix.cameraGL.main.api1.Photo;
import mobi.cylerix.cameraGL.main.api1.Preview;
import mobi.cylerix.cameraGL.main.model.RatioModel;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.main.utils.CameraResolutionsAPI1;
import mobi.cylerix.cameraGL.main.utils.RatioData;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;

public class CameraAPI1 extends CameraAPIBase implements Camera.PictureCallback {

    private Camera mCamera;
    private Device mDevice;
    private Base mBase;
    private Preview mPreview;
    private Photo mPhoto;
    private CameraResolutionsAPI1 mCameraResolutionsAPI1;
    private Resolution mResolutionPreview;
    private Resolution mResolutionVideo;
    private Resolution mResolutionVideoFirst;
    private ICameraModes mICameraModes;
    /**
     * True from takePicture until onPictureTaken runs, so a second capture cannot start while one
     * is pending.
     */
    private boolean mIsPictureTaking;

    public CameraAPI1(AppCompatActivity activity, CameraGLView cameraGLView) {
        super(activity, cameraGLView);
    }

    private void setCameraDirectionNext() {
        if (mDevice == null) {
            return;
        }
        // The next direction comes from the current device and is recorded with setLastDirection
        // before switchCamera restarts the camera.
        mDirection = mDevice.getCameraDirectionNext();
        setLastDirection();
    }

    private void setPhotoRotation() {
        if (mCamera == null || mDevice == null) {
            return;
        }
        // The angle combines facing and sensor orientation; setRotation makes the camera apply it
        // to the JPEG, so it is set just before each capture.
        int degree = getPhotoRotation(mDevice.isFront(), mDevice.getCameraOrientation());
        Camera.Parameters params = mCamera.getParameters();
        params.setRotation(degree);
        mCamera.setParameters(params);
    }

    private void takePicture() {
        // A capture needs a running preview, and the pending flag stops repeated makePhoto calls
        // from starting overlapping captures.
        if (mCamera == null || !mIsPreviewStarted || mIsPictureTaking) {
            return;
        }
        mIsPictureTaking = true;
        setPhotoRotation();
        // Shutter and raw callbacks are null, so only this object's onPictureTaken receives data,
        // as JPEG.
        mCamera.takePicture(null,
                            null,
                            this);

    }

    @Override public void changeRatio() {

    }

    @Override
    protected void create(Resolution resolution) {
        // The direction must be restored before Device is built, since Device opens the camera for
        // mDirection; with no Camera, setup and preview are skipped.
        setDirectionFromLast();
        mDevice = new Device(mDirection, mICameraModes);
        mCamera = mDevice.getCamera();
        if (mCamera == null) {
            return;
        }
        setupCamera(resolution);

        setRatio();

        startPreview();
    }

    @Override
    protected void destroy() {
        // The preview is stopped before the device releases the camera it draws from.
        stopPreview();

        if (mDevice != null) {
            mDevice.stopCamera();
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    public CameraModes.Direction getCameraDirection() {
        return mDevice.getCameraDirection();
    }

    public int getCameraId() {
        return 0;
    }

    public int getCameraOrientation() {
        // Returns 0 until setupCamera has built the Preview.
        return mPreview == null ? 0 : mPreview.getDegree();
    }

    @Override
    public Resolution getResolutionPreview() {
        return mResolutionPreview;
    }

    public Resolution getResolutionVideo() {
        return mResolutionVideo;
    }

    @Override public void makePhoto() {
        if (mBase == null) {
            return;
        }
        if (mDevice != null) {
            setImageTransformations(mDevice.isFront(), 0);
        }
        // With no focus support or autofocus turned off the picture is taken at once; otherwise
        // autoFocus starts with Base's callback and no picture is taken in this method.
        if (mBase.isNoAutoFocusSelected() || mBase.isNoFocus()) {
            takePicture();
        } else {
            Camera.AutoFocusCallback autoFocusCallback = mBase.getAutoFocusCallback();
            if (autoFocusCallback == null) {
                takePicture();
            } else {
                if (mCamera != null) {
                    mCamera.autoFocus(autoFocusCallback);
                }
            }
        }
    }

    @Override public void makeVideo() {

    }

    @Override
    public void onPictureTaken(final byte[] bytes, final Camera camera) {
        if (mListener == null || mDevice == null || mPreview == null) {
            return;
        }
        // The legacy camera stops its preview after takePicture, so mIsPreviewStarted is cleared
        // and takePicture stays blocked until the preview starts again.
        mIsPictureTaking = false;
        mIsPreviewStarted = false;
        mListener.onPictureTaken(bytes);
    }

    public void restartCamera() {
        // A full stop then start rebuilds the device, helpers and preview for the same direction.
        stop();
        start(false);
    }

    public String setFlashModeNext() {
        // An empty string is returned when no Base exists yet.
        String result = "";
        if (mBase == null) {
            return result;
        }
        mBase.setFlashModeNext();
        result = mBase.getFlashModeName();

        return result;
    }

    public void setICameraModes(ICameraModes iCameraModes) {
        mICameraModes = iCameraModes;
    }

    public void setResolutionVideoByRatio(RatioData ratioData) {
        // Stays null until setupCamera has built the resolution helper; otherwise a video size is
        // chosen for the ratio relative to the current preview size and camera facing.
        mResolutionVideo = mCameraResolutionsAPI1 == null
                    ? null
                    : mCameraResolutionsAPI1.getResolutionVideo(mResolutionPreview, ratioData, mDevice.isFront());
    }

    @Override
    protected void setupCamera(Resolution resolution) {
        if (mCamera == null) {
            return;
        }

        IBase1APIListener iBase1APIListener = new IBase1APIListener() {

            @Override public void onAutoFocusFinished() {

            }

        };

        Camera.Parameters parameters = mCamera.getParameters();

        // Size choices come from the camera parameters and the surface size recorded when the GL
        // view started.
        mCameraResolutionsAPI1 = new CameraResolutionsAPI1(parameters, mCameraGLView.getSurfaceWidthOnStart(), mCameraGLView.getSurfaceHeightOnStart());
        RatioModel ratioModel = mCameraResolutionsAPI1.getPreviewRatioModel();
        if (ratioModel != null) {
            mResolutionPreview = new Resolution(ratioModel.getWidth(), ratioModel.getHeight());
        }
        // Runs after mResolutionPreview is set from the preview ratio model.
        mCameraGLView.setAspectRatio();

        ratioModel = mCameraResolutionsAPI1.getVideoRatioModel();
        if (ratioModel != null) {
            mResolutionVideoFirst = new Resolution(ratioModel.getWidth(), ratioModel.getHeight());
            // mResolutionVideoFirst keeps the initial video size, while mResolutionVideo may later
            // be replaced by setResolutionVideoByRatio.
            mResolutionVideo = mResolutionVideoFirst;
        }

        setResolutionAndRatio(mResolutionPreview, mResolutionVideoFirst);

        setSurfaceRender();

        // All three helpers share one Parameters instance, which Base then applies to the camera.
        mBase = new Base(mContext, mCamera, parameters, iBase1APIListener, mICameraModes);
        mPreview = new Preview(mCameraGLView, mCamera, mResolutionPreview, parameters);
        mPhoto = new Photo(mCamera, mResolutionPreview, parameters);

        mBase.setCameraParameters(parameters);

        if (mBase != null) {
            mBase.setFocusMode(true);
        }
    }

    @Override
    protected void startPreview() {
        if (mPreview == null) {
            Console.error(getClass(), "mPreview == null");
            return;
        }
        // If the texture cannot be attached, the camera is released instead of starting the
        // preview.
        if (mPreview.setTexture()) {
            super.startPreview();
            mPreview.start();
        } else {
            if (mDevice != null) {
                mDevice.stopCamera();
            }
        }
    }

    @Override
    protected void stopPreview() {
        if (mPreview != null) {
            super.stopPreview();
            mPreview.stop();
        }
    }

    @Override public void switchCamera() {
        setCameraDirectionNext();
        // The direction changes before stop so that start opens the other camera.
        stop();
        start(true);
    }

}
