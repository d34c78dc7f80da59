/*
 * Runs a camera2 device behind CameraAPIBase and feeds its frames to the GL view. create prepares
 * a photo thread, a Base, the chosen resolutions and the Photo reader, then opens the device
 * asynchronously. When the device opens, mStateCallback builds a capture session on a Surface made
 * from the GL view's SurfaceTexture plus the photo surface, and onConfigured starts the repeating
 * request. The one-permit semaphore is taken by openCamera and given back by each device callback,
 * so closeCamera waits for a pending open to report. A photo goes from makePhoto, which asks the
 * CaptureSession for a focus or exposure pass, to onCapturePicture, which sends the still request.
 */
package mobi.cylerix.cameraGL.main.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import mobi.cylerix.cameraGL.interfaces.ICameraModes;
import mobi.cylerix.cameraGL.interfaces.ICaptureSession;
import mobi.cylerix.cameraGL.main.api2.Base;
import mobi.cylerix.cameraGL.main.api2.CaptureSession;
import mobi.cylerix.cameraGL.main.api2.Photo;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.main.runnable.AnyThread;
import mobi.cylerix.cameraGL.main.runnable.CameraThread;
import mobi.cylerix.cameraGL.main.utils.CameraResolutionsAPI2;
import mobi.cylerix.cameraGL.main.utils.RatioData;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraAPI2 extends CameraAPIBase {

	/**
	 * Created in onConfigured and cleared in destroy; session setup is asynchronous, so every use
	 * checks for null.
	 */
	private CaptureSession mCaptureSession;

	private Photo mPhoto;
	private AnyThread mPhotoThread;
	private Base mBase;
	private CameraResolutionsAPI2 mCameraResolutionsAPI2;
	private Handler mCameraThreadHandler;

	/**
	 * Set in onOpened and cleared on disconnect, error or closeCamera; request builders are only
	 * made while it is non-null.
	 */
	private CameraDevice mCamera;
	/**
	 * Last still request built by capturePicture, reused by setFlashModeNext so a flash change
	 * lands on the same builder.
	 */
	private CaptureRequest.Builder mCaptureRequestBuilderPhoto;
	private int mPhotoDegree;
	private ICameraModes mICameraModes;

	private Surface mSurfaceGL;
	private Surface mSurfacePhoto;
	private Surface mSurfaceVideo;

	public CameraAPI2(final AppCompatActivity activity, final CameraGLView cameraGLView) {
		super(activity, cameraGLView);
		mCameraThreadHandler = CameraThread.getHandler();
	}

	/**
	 * One permit: openCamera takes it and whichever device callback arrives gives it back, which
	 * lets closeCamera block until an open in flight has finished.
	 */
	private Semaphore mCameraOpenCloseLock = new Semaphore(1);

	/**
	 * Runs on mCameraThreadHandler, the handler passed to openCamera.
	 */
	private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(final CameraDevice cameraDevice) {
			mCameraOpenCloseLock.release();
			mCamera = cameraDevice;
			// Device is ready, so the first session is built with video focus.
			setVideoSession();
		}

		@Override
		public void onDisconnected(final CameraDevice cameraDevice) {
			mCameraOpenCloseLock.release();
			// Closing here and nulling mCamera stops later request building against a dead device.
			cameraDevice.close();
			mCamera = null;
		}

		@Override
		public void onError(final CameraDevice cameraDevice, final int error) {
			Console.error(getClass(), "error nr: " + error);
			mCameraOpenCloseLock.release();
			cameraDevice.close();
			mCamera = null;
		}

	};

	/**
	 * Given to each new CaptureSession in onConfigured; its onCapturePicture is what fires the
	 * still capture.
	 */
	private ICaptureSession mCaptureSessionListener = new ICaptureSession() {
		@Override
		public void onCapturePicture() {
			capturePicture();
		}
	};

	/**
	 * Builds a still request aimed at the photo surface, applies Base focus, flash and JPEG
	 * orientation, pauses the repeating preview, then submits one capture.
	 */
	private void capturePicture() {
		if (mCamera == null || mBase == null) {
			return;
		}
		if (mCaptureSession != null) {
			// Clears the autofocus state left by the pass makePhoto started, before the still
			// request is built.
			mCaptureSession.unsetAF();
		}
		CameraCaptureSession.CaptureCallback photoCaptureCallback = new CameraCaptureSession.CaptureCallback() {
			@Override
			public void onCaptureCompleted(@NonNull final CameraCaptureSession session, @NonNull final CaptureRequest request,
										   @NonNull final TotalCaptureResult result) {
				Console.info(getClass(), "onCaptureCompleted()");
				if (mCaptureSession != null) {
					mCaptureSession.unsetAF();
				}
			}

		};

		CaptureRequest.Builder requestBuilder = getRequestPhoto();
		if (mBase != null) {
			mBase.setFocusModeProcess(requestBuilder);
			mBase.setFlashModeProcess(requestBuilder);
		}
		setPhotoRotation(requestBuilder);
		// The repeating request is stopped first so the single capture is not competing with
		// preview frames.
		if (mCaptureSession != null) {
			mCaptureSession.setRepeatingStop();
			mCaptureSession.setCapture(requestBuilder, photoCaptureCallback);
		}
		// Kept for setFlashModeNext.
		mCaptureRequestBuilderPhoto = requestBuilder;
	}

	/**
	 * Resets the Base camera id, waits for any pending open, then closes the device and the photo
	 * ImageReader.
	 */
	private void closeCamera() {

		if (mBase != null) {
			mBase.resetCameraId();
		}
		if (mCameraOpenCloseLock != null) {
			try {
				// Blocks until the permit is free, meaning no open is still waiting for its
				// callback; it is released straight away because only the wait matters.
				mCameraOpenCloseLock.acquire();
			} catch (final InterruptedException e) {
				Console.exception(getClass(), e);
			} finally {
				if (mCameraOpenCloseLock != null) {
					mCameraOpenCloseLock.release();
				}
			}
		}
		if (mCamera != null) {
			mCamera.close();
			mCamera = null;
		}
		if (mPhoto != null) {
			mPhoto.closeImageReader();
		}
	}

	private void createPhotoThread() {
		mPhotoThread = new AnyThread();
		mPhotoThread.start();
	}

	private void destroyPhotoThread() {
		if (mPhotoThread != null) {
			mPhotoThread.quit();
		}
	}

	private boolean getIsFrontFacingCamera() {
		return mDirection == CameraModes.Direction.Front;
	}

	/**
	 * Returns null when the device, Base or Photo is missing; otherwise the Base photo template
	 * gets the photo surface as its target.
	 */
	private CaptureRequest.Builder getRequestPhoto() {
		if (mCamera == null || mBase == null || mPhoto == null) {
			return null;
		}
		final CaptureRequest.Builder builder = mBase.getRequestPhoto(mCamera);
		builder.addTarget(mPhoto.getSurface());
		return builder;
	}

	private CaptureRequest.Builder getRequestPreview() {
		if (mCamera == null || mBase == null || mPhoto == null) {
			return null;
		}
		final CaptureRequest.Builder builder = mBase.getRequestPreview(mCamera);
		builder.addTarget(mPhoto.getSurface());
		return builder;
	}

	/**
	 * Does nothing without a Base camera id. It waits at most 2500 ms for the permit and throws a
	 * RuntimeException on timeout; the open itself reports back through mStateCallback.
	 */
	private void openCamera() {
		if (mBase == null || mBase.getCameraId() == null) {
			return;
		}
		final CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
		boolean isLocked;
		try {
			isLocked = mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS);
		} catch (final InterruptedException e) {
			Console.exception(getClass(), e);
			return;
		}
		if (!isLocked) {
			final String message = "Time out waiting to lock camera opening.";
			Console.error(getClass(), message);
			throw new RuntimeException(message);
		}
		try {
			cameraManager.openCamera(mBase.getCameraId(), mStateCallback, mCameraThreadHandler);
		} catch (final CameraAccessException | IllegalArgumentException | SecurityException e) {
			Console.exception(getClass(), e);
		}
	}

	/**
	 * Only the GL surface is released here; the photo surface comes from mPhoto and is closed
	 * through closeImageReader.
	 */
	private void releaseSurfaces() {
		if (mSurfaceGL != null) {
			mSurfaceGL.release();
			mSurfaceGL = null;
		}
	}

	/**
	 * Stores the next direction in the GL view as well, so setDirectionFromLast in the next
	 * setupCamera picks it up.
	 */
	private void setCameraDirectionNext() {
		if (mBase == null) {
			return;
		}
		mDirection = mBase.getCameraDirectionNext();
		setLastDirection();
	}

	/**
	 * Both modes use the Base video template as the repeating request; isVideoSession only picks
	 * the Base focus setting. The GL surface is both a request target and a session output, while
	 * the photo surface is only a session output, used later by capturePicture.
	 */
	private void setCaptureSession(boolean isVideoSession) {
		if (mCamera == null) {
			Console.error(getClass(), "mCamera == null");
			return;
		}
		// Frees the previous GL surface before a new one is made from the texture.
		releaseSurfaces();
		List<Surface> surfaces = new ArrayList<>();
		CaptureRequest.Builder builder = mBase.getRequestVideo(mCamera);
		if (isVideoSession) {
			mBase.setFocusVideo();
		} else {
			mBase.setFocusPicture();
		}
		if (mCameraGLView != null) {
			final Resolution resolution = getResolutionPreview();
			// The SurfaceTexture is sized to the preview resolution chosen in setupCamera.
			final SurfaceTexture surfaceTexture = mCameraGLView.getSurfaceTexture(resolution.getWidth(), resolution.getHeight());
			if (surfaceTexture == null) {
				Console.error(getClass(), "surfaceTexture == null");
			} else {
				mSurfaceGL = new Surface(surfaceTexture);
				builder.addTarget(mSurfaceGL);
				surfaces.add(mSurfaceGL);
			}
		}
		if (mPhoto != null) {
			mSurfacePhoto = mPhoto.getSurface();
			surfaces.add(mSurfacePhoto);
		}

		// With neither surface there is nothing to configure, so no session is requested.
		if (surfaces.size() > 0) {
			setCaptureSessionCallback(surfaces, builder);
		}
	}

	private void setCaptureSessionCallback(final List<Surface> surfaces, final CaptureRequest.Builder requestBuilder) {
		if (mCamera == null) {
			return;
		}
		try {
			// new Handler() binds the state callbacks to the looper of the thread calling this
			// method.
			mCamera.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(@NonNull final CameraCaptureSession session) {
					// The device may have been closed while the session was being configured.
					if (mCamera == null) {
						return;
					}
					if (mBase != null) {
						mBase.setFlashModeProcess(requestBuilder);
						mBase.setFocusModeProcess(requestBuilder);
					}
					// Replaces any earlier wrapper; the new session repeats requestBuilder with
					// Base flash and focus applied.
					mCaptureSession = new CaptureSession(session, requestBuilder, mCameraThreadHandler);
					mCaptureSession.setListener(mCaptureSessionListener);
					mCaptureSession.setRepeating();
				}

				@Override
				public void onConfigureFailed(@NonNull final CameraCaptureSession session) {
					Console.error(getClass(), "Camera2APPIImpl.setCaptureSessionCallback: onConfigureFailed()");
				}

			}, new Handler());
		} catch (final Exception e) {
			Console.exception(getClass(), e);
		}
	}

	/**
	 * Needs mBase from setupCamera and mPhotoThread from createPhotoThread; mListener is the
	 * base-class listener whose onPictureTaken saves the bytes.
	 */
	private void setPhoto() {
		if (mBase == null) {
			return;
		}
		mPhoto = new Photo(mBase.getStreamConfigurationMap(), mPhotoThread, this.mListener);
	}

	private void setPhotoRotation(CaptureRequest.Builder requestBuilder) {
		if(mBase == null){
			return;
		}
		final boolean isFrontCamera = mBase.isFrontCamera();
		final Integer orientation = mBase.getCameraOrientation();
		// Combines facing, sensor orientation and the degree from setDeviceRotationDegree.
		final int degree = getPhotoRotation(isFrontCamera, orientation);
		requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, degree);
		// Remembered for the ImageTransformations of the next saved photo.
		mPhotoDegree = degree;
	}

	private void setPhotoSession() {
		setCaptureSession(false);
	}

	private void setVideoSession() {
		setCaptureSession(true);
	}

	@Override
	public void changeRatio() {

	}

	@Override
	protected void create(final Resolution resolutionPreview) {
		createPhotoThread();
		setupCamera(resolutionPreview);
		setRatio();
		setPhoto();
		openCamera();
		startPreview();
	}

	@Override
	protected void destroy() {
		stopPreview();
		mCaptureSession = null;
		closeCamera();
		releaseSurfaces();
		destroyPhotoThread();
	}

	/**
	 * Reads the Base made in setupCamera, so it needs a prior create.
	 */
	public CameraModes.Direction getCameraDirection(){
		return mBase.getCameraDirection();
	}

	@Override
	public Resolution getResolutionPreview() {
		return mCameraResolutionsAPI2 == null ? null : mCameraResolutionsAPI2.getResolutionPreview() ;
	}

	public Resolution getResolutionVideo() {
		return mCameraResolutionsAPI2 == null ? null : mCameraResolutionsAPI2.getResolutionVideo() ;
	}

	/**
	 * Without focus or flash, the capture uses setNoAEAF; with flash only, an AE pass; otherwise
	 * an AF pass. mPhotoDegree is computed here from the current device rotation.
	 */
	@Override
	public void makePhoto() {
		if (mCaptureSession == null) {
			return;
		}
		if (mBase != null) {
			mPhotoDegree = getPhotoRotation(mBase.isFrontCamera(), mBase.getCameraOrientation());
			// These transformations are what onPictureTaken hands to the saver for this capture.
			setImageTransformations(mBase.isFrontCamera(), mPhotoDegree);
		}
		boolean isNoFocus = mBase != null && mBase.isNoFocus();
		boolean isNoFlash = mBase != null && mBase.isNoFlash();
		if (isNoFocus) {
			if (isNoFlash) {
				mCaptureSession.setNoAEAF();
			} else {
				mCaptureSession.setAE();
			}
		} else {
			mCaptureSession.setAF();
		}

	}

	@Override
	public void makeVideo() {
		setVideoSession();
	}

	public void restartCamera() {
		// start(false) reuses the stored preview resolution.
		stop();
		start(false);
	}

	/**
	 * Returns an empty string without a Base; otherwise it cycles the mode on the last still
	 * request, or on a fresh one, and returns the new mode's name.
	 */
	public String setFlashModeNext() {
		if (mBase == null) {
			return "";
		}
		CaptureRequest.Builder requestBuilder = mCaptureRequestBuilderPhoto == null ? getRequestPhoto() : mCaptureRequestBuilderPhoto;
		mBase.setFlashModeNext(requestBuilder);
		return mBase.getFlashModeName();
	}

	public void setICameraModes(ICameraModes iCameraModes) {
		mICameraModes = iCameraModes;
	}

	public void setResolutionVideoByRatio(RatioData ratioData) {
		if(mCameraResolutionsAPI2 == null){
			return;
		}
	}

	@Override
	protected void setupCamera(final Resolution surfaceResolution) {
		setDirectionFromLast();
		mBase = new Base(mContext, mDirection, mICameraModes);
		final StreamConfigurationMap streamConfigurationMap = mBase.getStreamConfigurationMap();
		mCameraResolutionsAPI2 = new CameraResolutionsAPI2(streamConfigurationMap, surfaceResolution);
		setResolutionAndRatio(mCameraResolutionsAPI2.getResolutionPreview(), mCameraResolutionsAPI2.getResolutionVideo());
		setSurfaceRender();
	}

	@Override
	protected void startPreview() {
		if (mCaptureSession == null) {
			return;
		}
		super.startPreview();
		mCaptureSession.setRepeating();
	}

	@Override
	protected void stopPreview() {
		if (mCaptureSession != null) {
			mCaptureSession.setRepeatingStop();
		}
		super.stopPreview();
	}

	@Override
	public void switchCamera() {
		// The direction is saved before stop, so the following create opens the other camera.
		setCameraDirectionNext();
		stop();
		start(true);
	}

}
