/*
 * Drives MediaRecorder video capture on top of a legacy android.hardware.Camera that a CameraView
 * owns. setCamera1API hands in the camera, then picks a CamcorderProfile and a preview size. The
 * first start call enlarges the camera view and restarts it with its recording flag set. A start
 * made while the view reports recording switches the camera to video parameters, configures the
 * recorder, unlocks the camera and starts recording. stop reverses this: it stops the recorder,
 * relocks the camera, restores focus mode, preview size and view size, and restarts the view with
 * recording off; mIsSetCamera makes configuring and restoring happen once per session.
 */
package mobi.cylerix.cameraGL.tools;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

import mobi.cylerix.cameraGL.views.CameraView;

public class SimpleVideoRecorder {
    private Camera mCamera;
    private int mCameraId;
    /**
     * Degrees passed to MediaRecorder.setOrientationHint, as given to setCamera1API.
     */
    private int mCameranDegrees;
    private CamcorderProfile mCamcorderProfile;
    private CameraView mCameraViewObject;
    private ViewGroup mCameraView;
    private Resolution mVideoPreviewSize;
    private MediaRecorder mMediaRecorder;
    private String mFilePathOut;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Focus mode the camera had before it was switched to continuous video focus; it is put back
     * on stop only when non-empty.
     */
    private String mFocusMode;
    /**
     * True from a successful setMediaRecorder until the camera is relocked and restored, or until
     * the recorder reports an unknown info or error; while true, setMediaRecorder refuses to
     * configure again.
     */
    private boolean mIsSetCamera;

    public SimpleVideoRecorder(ViewGroup cameraView, CameraView cameraViewObject, int screenWidth, int screenHeight) {
        mCameraView = cameraView;
        mCameraViewObject = cameraViewObject;
        // mCameraId is still 0 here, so this profile is for camera 0 until setCamera1API
        // recomputes it for the real camera id.
        mCamcorderProfile = getCamcoderProfile();
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        // Default output file; setPath can replace it before setMediaRecorder reads it.
        mFilePathOut = ExternalStorage.getMovies("instaweather/movies", "test.mp4").getPath();
        initMediaRecorder();
    }

    private void changeCamera1APIParams() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes != null) {
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                // The current focus mode is saved only when continuous video focus is supported,
                // so the restore has something to put back.
                mFocusMode = parameters.getFocusMode();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
        parameters.setRecordingHint(true);
        parameters.setPreviewSize(mVideoPreviewSize.getWidth(), mVideoPreviewSize.getHeight());
        // The preview is stopped around setParameters because the legacy Camera API needs preview
        // stopped to change the preview size.
        mCamera.stopPreview();
        mCamera.setParameters(parameters);
        mCamera.startPreview();
    }

    private void changeCameraViewSize() {
        if (mCameraViewObject != null) {
            // Saves the current view size so restoreCameraViewSize can put it back after
            // recording.
            mCameraViewObject.setLastCameraViewSizes(mCameraView.getWidth(), mCameraView.getHeight());
        }
        int videoWidth = 0;
        int videoHeight = 0;
        // Only a landscape preview size yields a size; for a portrait or square preview both stay
        // 0. Example: 1280x720 with screen width 1080 gives videoWidth 320 and scale 3.375, so the
        // view becomes 1080 by 2430, with the float products truncated back to int.
        if (mVideoPreviewSize.getWidth() > mVideoPreviewSize.getHeight()) {
            videoWidth = (int) (mVideoPreviewSize.getWidth() / 4.0f);
            videoHeight = mVideoPreviewSize.getHeight();
            float scale = mScreenWidth / (float) videoWidth;
            videoWidth *= scale;
            videoHeight *= scale;
        }
        ViewGroup.LayoutParams videoGroupParams = mCameraView.getLayoutParams();
        ((FrameLayout.LayoutParams) videoGroupParams).width = videoWidth;
        ((FrameLayout.LayoutParams) videoGroupParams).height = videoHeight;
        mCameraView.setLayoutParams(videoGroupParams);
        // Restarts the view with its recording flag set, so that the next start, such as the one
        // setCamera1API makes while the view reports recording, goes on to configure the recorder.
        restartCamera(true);
    }

    /**
     * Returns the best profile the camera id supports, in the order 1080p, 720p, 480p, low, or
     * null when none of these exists.
     */
    private CamcorderProfile getCamcoderProfile() {
        final boolean hasProfile1080p = CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_1080P);
        final boolean hasProfile720p = CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_720P);
        final boolean hasProfile480p = CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P);
        final boolean hasProfileLow = CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_LOW);
        if (hasProfile1080p) {
            return CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_1080P);
        } else if (hasProfile720p) {
            return CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_720P);
        } else if (hasProfile480p) {
            return CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P);
        } else if (hasProfileLow) {
            return CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
        } else {
            return null;
        }
    }

    /**
     * Prefers the profile's own frame size when the camera can preview at exactly that size.
     * Otherwise it takes the first supported size from a fixed list running from 1280x720 down to
     * 320x240. If none matches, the Resolution is returned as its no-argument constructor built
     * it. Example: a 1920x1080 profile on a camera without that preview size falls through to
     * 1280x720 if that size is listed.
     */
    private Resolution getVideoPreviewSize() {
        Resolution resolutionOut = new Resolution();
        Camera.Parameters parameters = mCamera.getParameters();
        int videoWidth = mCamcorderProfile.videoFrameWidth;
        int videoHeight = mCamcorderProfile.videoFrameHeight;
        if (hasPreviewSize(parameters, videoWidth, videoHeight)) {
            resolutionOut.setWidth(videoWidth);
            resolutionOut.setHeight(videoHeight);
            return resolutionOut;
        }
        if (hasPreviewSize(parameters, 1280, 720)) {
            resolutionOut.setWidth(1280);
            resolutionOut.setHeight(720);
        } else if (hasPreviewSize(parameters, 960, 720)) {
            resolutionOut.setWidth(960);
            resolutionOut.setHeight(720);
        } else if (hasPreviewSize(parameters, 800, 480)) {
            resolutionOut.setWidth(800);
            resolutionOut.setHeight(480);
        } else if (hasPreviewSize(parameters, 720, 480)) {
            resolutionOut.setWidth(720);
            resolutionOut.setHeight(480);
        } else if (hasPreviewSize(parameters, 640, 480)) {
            resolutionOut.setWidth(640);
            resolutionOut.setHeight(480);
        } else if (hasPreviewSize(parameters, 320, 240)) {
            resolutionOut.setWidth(320);
            resolutionOut.setHeight(240);
        }
        return resolutionOut;
    }

    /**
     * Linear scan for an exact width and height match among the camera's supported preview sizes;
     * the list order does not matter.
     */
    private boolean hasPreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        int count = previewSizes.size();
        for (int iterator = 0; iterator < count; iterator++) {
            Camera.Size previewSize = previewSizes.get(iterator);
            if (previewSize.width == width && previewSize.height == height) {
                return true;
            }
        }
        return false;
    }

    private void initMediaRecorder() {
        mMediaRecorder = new MediaRecorder();
        // Max duration and max file size end the session through stop; an unknown info also resets
        // the recorder and clears mIsSetCamera, so the next start configures it from scratch.
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int whatHappened, int extra) {
                switch (whatHappened) {
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED: {
                        stop();
                        break;
                    }
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED: {
                        stop();
                        break;
                    }
                    case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN: {
                        stop();
                        mMediaRecorder.reset();
                        mIsSetCamera = false;
                        break;
                    }
                }
            }
        });
        // Only MEDIA_RECORDER_ERROR_UNKNOWN is handled; it stops, resets and clears mIsSetCamera,
        // just like the unknown info case.
        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                switch (what) {
                    case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN: {
                        stop();
                        mMediaRecorder.reset();
                        mIsSetCamera = false;
                        break;
                    }
                }
            }
        });
        try {
            mMediaRecorder.setOutputFile(mFilePathOut);
        } catch (IllegalStateException e) {
            Console.exception(getClass(), e);
        }
    }

    private void restartCamera(boolean isRecording) {
        if (mCameraViewObject == null || mCameraView == null) {
            return;
        }
        mCameraViewObject.setIsRecording(isRecording);
        // Re-initialises the view after updating its recording flag, so the view rebuilds in the
        // new mode.
        mCameraViewObject.deInit();
        mCameraViewObject.init();
    }

    private void restoreCamera1APIParams() {
        // lock takes the camera back from MediaRecorder, which has held it since unlock in
        // setMediaRecorder.
        mCamera.lock();
        Camera.Parameters parameters = mCamera.getParameters();
        if (Text.isNotEmpty(mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        parameters.setRecordingHint(false);
        // Preview size stored by setCamera1API while not recording, so the pre-recording preview
        // size comes back.
        Resolution resolution = mCameraViewObject.getLastCameraPreviewSizes();
        parameters.setPreviewSize(resolution.getWidth(), resolution.getHeight());
        // Preview is left stopped here; stop then calls restoreCameraViewSize, which restarts the
        // view.
        mCamera.stopPreview();
        mCamera.setParameters(parameters);
    }

    private void restoreCameraParams() {
        // Restores only once per configured session, and only when a camera has been set.
        if (mCamera != null && mIsSetCamera) {
            restoreCamera1APIParams();
            mIsSetCamera = false;
        }
    }

    private void restoreCameraViewSize() {
        // Size saved by changeCameraViewSize at the start of the session.
        Resolution resolution = mCameraViewObject.getLastCameraViewSizes();
        ViewGroup.LayoutParams layoutParams = mCameraView.getLayoutParams();
        layoutParams.width = resolution.getWidth();
        layoutParams.height = resolution.getHeight();
        mCameraView.setLayoutParams(layoutParams);
        restartCamera(false);
    }

    private boolean setMediaRecorder() {
        // Returns false without touching anything when no camera or recorder exists, or when the
        // recorder is already configured.
        if (mCamera == null || mMediaRecorder == null || mIsSetCamera) {
            return false;
        }
        // Camera parameters are switched while the camera is still locked to this process, before
        // the recorder takes it over.
        changeCamera1APIParams();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setOrientationHint(mCameranDegrees);
        // CAMCORDER audio is tried first and MIC second; if both fail, only the errors are logged
        // and configuration goes on.
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        } catch (IllegalStateException e) {
            Console.error(getClass(), e.getMessage());
            try {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } catch (IllegalStateException e2) {
                Console.error(getClass(), e2.getMessage());
            }
        }
        try {
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        } catch (IllegalStateException e) {
            Console.error(getClass(), e.getMessage());
            // Failure here returns false before the camera is unlocked and before mIsSetCamera is
            // set.
            return false;
        }
        // MediaRecorder needs its sources set before setProfile, and setProfile sets the output
        // format that setOutputFile must follow, so this order cannot change.
        mMediaRecorder.setProfile(mCamcorderProfile);
        mMediaRecorder.setOutputFile(mFilePathOut);
        // The camera must be unlocked before prepare so MediaRecorder can use it;
        // restoreCamera1APIParams locks it again.
        mCamera.unlock();
        mIsSetCamera = true;
        return true;
    }

    /**
     * Recomputes the profile for the real camera id and the preview size for this camera. If the
     * view already reports recording, the recorder is started; otherwise the camera's current
     * preview size is stored in the view so stop can restore it.
     */
    public void setCamera1API(Camera camera, int cameraId, int degrees) {
        mCamera = camera;
        mCameraId = cameraId;
        mCamcorderProfile = getCamcoderProfile();
        mCameranDegrees = degrees;
        mVideoPreviewSize = getVideoPreviewSize();
        if (mCameraViewObject.isRecording()) {
            start();
        } else {
            int previewWidth = mCamera.getParameters().getPreviewSize().width;
            int previewHeight = mCamera.getParameters().getPreviewSize().height;
            mCameraViewObject.setLastCameraPreviewSizes(previewWidth, previewHeight);
        }
    }

    public void setPath(String filePathOut) {
        mFilePathOut = filePathOut;
    }

    /**
     * Works in two passes. When the view is not yet recording, the view is only resized and
     * restarted with its recording flag set. A call made while the view reports recording
     * configures, prepares and starts the recorder.
     */
    public void start() {
        if (mMediaRecorder == null) {
            return;
        }
        if (!mCameraViewObject.isRecording()) {
            changeCameraViewSize();
            return;
        }
        boolean isCameraSet = setMediaRecorder();
        if (!isCameraSet) {
            return;
        }
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (RuntimeException | IOException e) {
            Console.exception(getClass(), e);
            // On a failed prepare or start, the recorder is reset and stop runs to restore camera
            // and view; any failure of MediaRecorder.stop there is caught and logged.
            mMediaRecorder.reset();
            stop();
        }
    }

    /**
     * Restores camera and view even when MediaRecorder.stop throws, which happens for example when
     * no valid data was recorded.
     */
    public void stop() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Console.exception(getClass(), e);
            }
        }
        restoreCameraParams();
        restoreCameraViewSize();
    }

    /**
     * After this, start returns at once, and stop skips MediaRecorder.stop but still restores
     * camera and view.
     */
    public void unsetMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
