/*
 * Holds the lifecycle and shared state of a camera back end. start queues create onto the GL
 * view's thread once its surface exists and marks the camera created; stop quits the picture
 * thread, calls destroy and clears that mark. Subclasses provide setupCamera, create and destroy;
 * this class keeps the preview and video resolutions, the direction saved in the CameraGLView, the
 * photo rotation and the ratio animation. Captured image bytes reach mListener, which queues a
 * PhotoSaverRunnable with the ImageTransformations current at that moment.
 */
package mobi.cylerix.cameraGL.main.common;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;

import mobi.cylerix.cameraGL.R;
import mobi.cylerix.cameraGL.interfaces.ICameraAPIBase;
import mobi.cylerix.cameraGL.interfaces.IPhotoSaverRunnable;
import mobi.cylerix.cameraGL.main.model.ImageTransformations;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.main.openGL.GLDrawer;
import mobi.cylerix.cameraGL.main.runnable.AnyThread;
import mobi.cylerix.cameraGL.main.runnable.PhotoSaverRunnable;
import mobi.cylerix.cameraGL.main.utils.RatioAnimation;
import mobi.cylerix.cameraGL.main.utils.RatioData;
import mobi.cylerix.cameraGL.tools.Resolution;
import mobi.cylerix.cameraGL.tools.Screen;

public abstract class CameraAPIBase {

	protected AppCompatActivity mAppCompatActivity;
	protected boolean mIsCameraCreated;
	protected boolean mIsPreviewStarted;
	protected ICameraAPIBase mListener;
	protected CameraGLView mCameraGLView;
	/**
	 * Default until setDirectionFromLast finds a saved direction.
	 */
	protected CameraModes.Direction mDirection = CameraModes.Direction.Back;
	protected CameraSurfaceRenderer mCameraSurfaceRenderer;
	protected Screen mScreen;
	protected Context mContext;


	/**
	 * Created on the first picture and quit in stop.
	 */
	private AnyThread mPictureTakeThread;

	protected RatioAnimation mRatioAnimation;
	private ImageTransformations mImageTransformations;
	private IPhotoSaverRunnable mIPhotoSaverRunnable;

	private PhotoRotation mPhotoRotation;
	private Resolution mResolutionPreview;
	private Resolution mResolutionVideo;

	public CameraAPIBase(AppCompatActivity activity, CameraGLView cameraGLView) {
		mAppCompatActivity = activity;
		// The application context is kept rather than the activity.
		mContext =  mAppCompatActivity.getApplicationContext();
		mCameraGLView = cameraGLView;
		mPhotoRotation = new PhotoRotation();
		mScreen = new Screen(mAppCompatActivity, R.attr.actionBarSize);
		this.mListener = new ICameraAPIBase() {

			@Override
			public void onPictureTaken(byte[] arrayByte) {
				// A null byte array is ignored, so nothing is saved or reported.
				if (arrayByte == null) {
					return;
				}
				if (mPictureTakeThread == null) {
					mPictureTakeThread = new AnyThread();
				}
				mPictureTakeThread.start();
				// Uses whatever setImageTransformations last stored, which makePhoto sets just
				// before the capture.
				mPictureTakeThread.add(new PhotoSaverRunnable(arrayByte, mImageTransformations, mIPhotoSaverRunnable));
				if (mCameraGLView != null && mCameraGLView.getICameraGLView() != null) {
					mCameraGLView.getICameraGLView().onPhotoTaken();
				}
			}

		};
	}

	public abstract void makeVideo();

	public abstract void makePhoto();

	public abstract void changeRatio();

	protected abstract void setupCamera(Resolution surfaceResolution);

	protected abstract void create(Resolution resolution);

	protected abstract void destroy();

	public abstract void switchCamera();


	protected RatioData getLastRatioData() {
		return mCameraGLView == null ? null : mCameraGLView.getLastRatioData();
	}

	/**
	 * Mixes facing and sensor orientation with the degree last given to setDeviceRotationDegree.
	 */
	protected int getPhotoRotation(boolean isFrontDirection, Integer sensorOrientation) {
		return mPhotoRotation.get(isFrontDirection, sensorOrientation);
	}

	public RatioAnimation getRatioCamera() {
		return this.mRatioAnimation;
	}

	public Resolution getResolutionPreview() {
		return mResolutionPreview;
	}

	public void setDeviceRotationDegree(final int degree) {
		mPhotoRotation.setDeviceRotationDegree(degree);
	}

	protected void setDirectionFromLast() {
		// Without a view or a saved direction the current one stays.
		CameraModes.Direction direction = mCameraGLView == null ? null : mCameraGLView.getLastCameraDirection();
		if (direction != null) {
			mDirection = direction;
		}
	}

	public void setIPhotoSaverRunnable(IPhotoSaverRunnable iPhotoSaverRunnable) {
		this.mIPhotoSaverRunnable = iPhotoSaverRunnable;
	}

	protected void setImageTransformations(boolean isFrontCamera, int degree) {
		this.mImageTransformations = new ImageTransformations(getLastRatioData(), isFrontCamera, degree);
	}

	protected void setLastDirection() {
		if (mCameraGLView != null) {
			mCameraGLView.setLastCameraDirection(mDirection);
		}
	}

	protected void setRatio() {
		// Needs the renderer from setSurfaceRender and the preview resolution from
		// setResolutionAndRatio, so it runs after setupCamera; it skips when there is no drawer or
		// the MVP matrix is empty.
		if (mCameraSurfaceRenderer == null || mCameraGLView == null) {
			return;
		}
		final GLDrawer drawerCamera = mCameraSurfaceRenderer.getDrawerCamera();
		final float[] MVPMatrix = mCameraSurfaceRenderer.getMvpMatrix();
		if (drawerCamera == null || MVPMatrix == null || MVPMatrix.length == 0) {
			return;
		}
		mRatioAnimation = new RatioAnimation(drawerCamera, MVPMatrix,
				mCameraGLView.getWidth(), mCameraGLView.getHeight(), mResolutionPreview.getWidth(), mResolutionPreview.getHeight(),
				0, 0, mScreen.isFullScreen() , mScreen.getRatio(), mCameraGLView.getLastCameraDirection());
		mRatioAnimation.setRatioParameters(getLastRatioData());
		// Applies the last ratio right away, with no animation.
		mRatioAnimation.noAnimationSetRatio(mCameraGLView, getLastRatioData());
	}

	protected void setResolutionAndRatio(Resolution resolutionPreview, Resolution resolutionVideo) {
		mResolutionPreview = resolutionPreview;
		mResolutionVideo = resolutionVideo;
	}

	protected void setSurfaceRender() {
		if (mCameraGLView != null) {
			mCameraSurfaceRenderer = mCameraGLView.getCameraSurfaceRenderer();
		}
		if (mCameraSurfaceRenderer != null) {
			mCameraSurfaceRenderer.setIsDirtyRender(true);
		}
	}

	public void start(final Resolution surfaceResolution, boolean keepLastResolution) {
		// A second call while created is ignored. Without an available GL surface nothing is
		// queued, and the created flag is only set once create has run on the GL thread.
		if(mIsCameraCreated){
			return;
		}
		if (mCameraGLView != null && mCameraGLView.isSurfaceAvailable()) {
			mCameraGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					create(surfaceResolution);
					mIsCameraCreated = true;
					mCameraGLView.setOnCameraStarted();
				}
			});
		}
	}

	public void start(boolean keepLastResolution) {
		// Before any setupCamera, mResolutionPreview is null.
		start(mResolutionPreview, keepLastResolution);
	}

	protected void startPreview() {
		mIsPreviewStarted = true;
	}

	public void stop() {
		// The picture thread is quit before destroy tears the camera down.
		if (mPictureTakeThread != null) {
			mPictureTakeThread.quit();
		}
		destroy();
		mIsCameraCreated = false;
	}

	protected void stopPreview() {
		mIsPreviewStarted = false;
	}

}
