/*
 * Coordinates a camera backend, a preview surface and a host CameraView, and stores user choices
 * in an Extras built from the launching intent. start opens the camera, works out a start ratio,
 * applies it and then creates the surface component; once that surface is ready it is passed to
 * the backend. Backend events go through mICameraEvents, which writes flash mode, direction and
 * ratio into Extras before forwarding them to the caller's listener, so the next start reads them
 * back. Mode changes and camera switches are carried out as stop followed by start.
 */
package mobi.cylerix.camera.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.List;

import mobi.cylerix.camera.camera.API1.CameraAPI1;
import mobi.cylerix.camera.camera.API2.CameraAPI2;
import mobi.cylerix.camera.camera.base.BaseCameraAPI;
import mobi.cylerix.camera.extras.Extras;
import mobi.cylerix.camera.interfaces.ICamera;
import mobi.cylerix.camera.interfaces.ICameraEvents;
import mobi.cylerix.camera.model.BasePhotoVideoModel;
import mobi.cylerix.camera.model.RatioModel;
import mobi.cylerix.camera.model.ResolutionModel;
import mobi.cylerix.camera.model.ScaleType;
import mobi.cylerix.camera.model.TransformationModel;
import mobi.cylerix.camera.modes.CameraModes;
import mobi.cylerix.camera.modes.FlashModes;
import mobi.cylerix.camera.views.CameraView;

public class CameraController implements ICamera {

    private Context mContext;
    private Extras mExtras;
    private SurfaceController mSurfaceController;
    private BaseCameraAPI mCameraAPI;
    private CameraView mCameraView;
    private ICameraEvents mICameraEventsOut;

    private RatioModel mStartRatio;
    private boolean mIsObviateExtrasRatio;
    /**
     * Fixed to true, so the constructor builds CameraAPI1; the CameraAPI2 branch runs only when
     * this is false.
     */
    private boolean mIsAPI1 = true; // choose between Camera API 1 and Camera API 2

    public CameraController(Context context, Intent intent, CameraView cameraView, ICameraEvents ICameraEventsOut) {

        mContext = context;
        mExtras = new Extras(intent);
        mCameraView = cameraView;
        mICameraEventsOut = ICameraEventsOut;

        // mICameraEvents and mISurfacesController are field initializers, so Java has already
        // assigned them when this constructor body runs, and they are passed on here non-null.
        if (mIsAPI1) mCameraAPI = new CameraAPI1(mContext, mICameraEvents, mExtras);
        else         mCameraAPI = new CameraAPI2(mContext, mICameraEvents, mExtras);

        mCameraAPI.setOrientation(mCameraView.getOrientation());

        mSurfaceController = new SurfaceController(mContext, mExtras, mISurfacesController);

    }

    /**
     * Receives callbacks from SurfaceController. Each created-surface overload hands its surface
     * to the matching backend setter, and component views are added to or removed from the
     * CameraView.
     */
    private ISurfacesController mISurfacesController = new ISurfacesController() {

        @Override
        public void onCreated(SurfaceTexture surface, ResolutionModel resolution) {
            mCameraAPI.setSurfaceTexture(surface);
        }

        @Override
        public void onCreated(SurfaceHolder surface, ResolutionModel resolution) {
            mCameraAPI.setSurfaceHolder(surface);
        }

        @Override
        public void onDeInit(View surfaceComponent) {
            mCameraView.removeView(surfaceComponent);
        }

        @Override
        public void onInit(View surfaceComponent) {
            mCameraView.addView(surfaceComponent);
        }

    };

    /**
     * Listener given to the backend. Each handler first records state into Extras where relevant,
     * then forwards the event to the outer listener if one was supplied.
     */
    private ICameraEvents mICameraEvents = new ICameraEvents() {

        @Override
        public void onCameraError() {
            if (mICameraEventsOut != null) mICameraEventsOut.onCameraError();
        }

        @Override
        public void onChangeFlashMode(CameraModes.Flash mode) {
            // Flash mode is stored per camera direction, using the direction held in Extras when
            // the event arrives, so front and back keep separate settings.
            if (mExtras != null) {
                if (mExtras.getDirection() == CameraModes.Direction.Back) mExtras.setFlashModeBack(mode);
                else                                                      mExtras.setFlashModeFront(mode);
            }
            if (mICameraEventsOut != null) mICameraEventsOut.onChangeFlashMode(mode);
        }

        @Override
        public void onPhotoTaken(byte[] data, TransformationModel transformationModel) {
            if (mICameraEventsOut != null) mICameraEventsOut.onPhotoTaken(data, transformationModel);
        }

        @Override
        public void onSetDirection(CameraModes.Direction direction) {
            if (mExtras != null) mExtras.setDirection(direction);
            if (mICameraEventsOut != null) mICameraEventsOut.onSetDirection(direction);
        }

        @Override
        public void onSetRatio(RatioModel ratio) {

            // Video and photo keep separate stored ratios, and the current mode picks which pair
            // is written; values are truncated to int.
            if (mExtras.getIsVideoMode()) {
                mExtras.setRatioXVideo((int) ratio.getRatioX());
                mExtras.setRatioYVideo((int) ratio.getRatioY());
            } else {
                mExtras.setRatioX((int) ratio.getRatioX());
                mExtras.setRatioY((int) ratio.getRatioY());
            }

            // reverse is called on the passed model only after the Extras write. Extras therefore
            // keep the values as received, while in landscape the outer listener gets the model
            // after reverse.
            if (!isPortrait()) ratio.reverse();
            if (mICameraEventsOut != null) mICameraEventsOut.onSetRatio(ratio);

        }

        @Override
        public void onSetVideoMode(boolean isEnabled) {
            if (mICameraEventsOut != null) mICameraEventsOut.onSetVideoMode(isEnabled);
        }

        @Override
        public void onStart() {
            if (mICameraEventsOut != null) mICameraEventsOut.onStart();
        }

        @Override
        public void onStartRecording() {
            if (mICameraEventsOut != null) mICameraEventsOut.onStartRecording();
        }

        @Override
        public void onStopRecording() {
            if (mICameraEventsOut != null) mICameraEventsOut.onStopRecording();
        }

    };

    /**
     * setStartRatio handles a null result here by falling back to the default model for the same
     * mode.
     */
    private BasePhotoVideoModel getPhotoVideoModel() {
        return mExtras.getIsVideoMode() ? mCameraAPI.getVideoModel() : mCameraAPI.getPhotoModel();
    }

    private BasePhotoVideoModel getPhotoVideoModelDefault() {
        return mExtras.getIsVideoMode() ? mCameraAPI.getVideoModelDefault() : mCameraAPI.getPhotoModelDefault();
    }

    private ResolutionModel getPreviewResolution() {
        return getPhotoVideoModel().getPreview();
    }

    /**
     * Computes mStartRatio for start. Normally the ratio stored in Extras for the current mode
     * wins, and each Extras getter receives the model's value as its argument. Right after a
     * camera switch, the one-shot mIsObviateExtrasRatio flag makes the model's own ratio be used
     * instead.
     */
    private void setStartRatio() {

        BasePhotoVideoModel photoVideoModel = getPhotoVideoModel();

        // fall back to the default model when none is available
        if (photoVideoModel == null) photoVideoModel = getPhotoVideoModelDefault();

        int   photoRatioX = (int) photoVideoModel.getRatioX();
        int   photoRatioY = (int) photoVideoModel.getRatioY();

        // Cleared here, so only the first start after switchCamera skips the stored ratio. If
        // start fails before reaching this point, the flag stays set for the following start.
        if (mIsObviateExtrasRatio) {
            mIsObviateExtrasRatio = false;
        }
        else {
            if (mExtras.getIsVideoMode()) photoRatioX = mExtras.getRatioXVideo(photoRatioX);
            else                          photoRatioX = mExtras.getRatioX(photoRatioX);

            if (mExtras.getIsVideoMode()) photoRatioY = mExtras.getRatioYVideo(photoRatioY);
            else                          photoRatioY = mExtras.getRatioY(photoRatioY);
        }

        mStartRatio = new RatioModel();
        mStartRatio.set(photoRatioX, photoRatioY);

    }

    @Override
    public void changeFlashMode() {
        mCameraAPI.changeFlashMode();
    }

    @Override
    public List<FlashModes> getFlashModes(CameraModes.Direction direction) { return null; }

    @Override
    public boolean getIs1To1() {
        return mExtras.getIsRatio1To1();
    }

    @Override
    public List<RatioModel> getRatios() {
        return mCameraAPI.getRatioModels();
    }

    @Override
    public ScaleType getScaleType() {
        return null;
    }

    public RatioModel getStartRatio() {
        return mStartRatio;
    }

    public BasePhotoVideoModel getVideoModelDefault() {
        return mCameraAPI.getVideoModelDefault();
    }

    public boolean isPortrait() {
        return mCameraAPI.isPortrait();
    }

    @Override
    public boolean isRecording() {
        return mCameraAPI.isRecording();
    }

    @Override
    public boolean isStarted() {
        return mCameraAPI.isStarted();
    }

    @Override
    public boolean isVideoMode() {
        return mExtras.getIsVideoMode();
    }

    @Override
    public void makePhoto() {
        mCameraAPI.makePhoto();
    }

    @Override
    public void onDeviceOrientation(int orientation) {
        mCameraAPI.onDeviceOrientation(orientation);
    }

    @Override
    public void setFlashMode(FlashModes mode) {
        mCameraAPI.setFlashMode(mode);
    }

    @Override
    public void setFocus(float rawX, float rawY, ResolutionModel previewResolution) {
        mCameraAPI.setFocus(rawX, rawY, previewResolution);
    }

    @Override
    public void setIs1To1(boolean is1To1) {
        // Stored in Extras as well as the backend; getIs1To1 reads it back from Extras.
        mExtras.setIsRatio1To1(is1To1);
        mCameraAPI.setIs1To1(is1To1);
    }

    @Override
    public void setLocation(float latitude, float longitude) {
        mCameraAPI.setLocation(latitude, longitude);
    }

    public void setPreviewResolution(ResolutionModel resolution) {
        mCameraView.setPreviewSizes(resolution.getWidth(), resolution.getHeight());
    }

    /**
     * Ignored while recording. The backend gets the ratio first because the preview resolution is
     * read from the backend's model afterwards. The view is then resized and the ratio reported
     * through mICameraEvents, which also stores it in Extras.
     */
    @Override
    public void setRatio(int ratioX, int ratioY) {

        if (mCameraAPI.isRecording()) return;

        mCameraAPI.setRatio(ratioX, ratioY);
        setPreviewResolution(getPreviewResolution());
        mCameraView.requestLayout();
        if (mICameraEvents != null) mICameraEvents.onSetRatio(new RatioModel(ratioX, ratioY));

    }

    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setVideoMode(boolean isEnabled) {

        // Stored before the restart because start and setStartRatio read the mode from Extras to
        // choose the video or photo model and ratio.
        mExtras.setIsVideoMode(isEnabled);

        stop();
        start();

        if (mICameraEvents != null) mICameraEvents.onSetVideoMode(isEnabled);

    }

    @Override
    public void setVideoPath(String videoPath) {
        mCameraAPI.setVideoPath(videoPath);
    }

    /**
     * Order matters: the ratio is applied to the backend before the surface is created, so the
     * surface component, and the surface handed back to the backend, use the same start ratio. A
     * failed start reports onCameraError and creates no surface.
     */
    @Override
    public void start() {

        mCameraAPI.start();
        if (!mCameraAPI.isStarted()) {
            if (mICameraEvents != null) mICameraEvents.onCameraError();
            return;
        }
        setStartRatio();
        setRatio((int) mStartRatio.getRatioX(), (int) mStartRatio.getRatioY());
        // Passes the orientation so that SurfaceController can swap the axes for landscape before
        // init needs them.
        mSurfaceController.setStartRatio((int) mStartRatio.getRatioX(), (int) mStartRatio.getRatioY(), isPortrait());
        mSurfaceController.init();
        if (mICameraEvents != null) mICameraEvents.onStart();
        if (mICameraEvents != null) mICameraEvents.onSetVideoMode(mExtras.getIsVideoMode());

    }

    @Override
    public void startVideo() {
        mCameraAPI.setVideoParameters();
        mCameraAPI.startVideo();
    }

    @Override
    public void stop() {
        // deInit removes the current surface view from the CameraView; the next start's init
        // creates a fresh one.
        mCameraAPI.stop();
        mSurfaceController.deInit();
    }

    @Override
    public void stopVideo() {
        mCameraAPI.stopVideo();
    }

    @Override
    public void switchCamera() {
        // Set before stop and start so the restart uses the backend model's ratio rather than the
        // one stored in Extras.
        mIsObviateExtrasRatio = true;
        stop();
        mCameraAPI.switchCamera();
        start();
    }

    @Override
    public void switchCamera(CameraModes.Direction direction) {
        // Same one-shot flag as the no-argument switchCamera, here for an explicit direction.
        mIsObviateExtrasRatio = true;
        stop();
        mCameraAPI.switchCamera(direction);
        start();
    }

}
