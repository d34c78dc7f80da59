/*
 * Drives a camera screen. init() adds a CameraGLView behind the root view's other children, hooks
 * its callbacks, restores the last aspect ratio and sets up skin recording; deInit() stops
 * recording and the camera and removes the view. Flash, ratio, photo, restart and switch requests
 * go to the view's CameraRunnable when one exists. startOrStopRecording() toggles recording and
 * starts a count-up timer whose ticks report the elapsed time and allow a stop only after the
 * minimum length. Camera switching is locked from init() and after each switch until the GL view
 * reports the camera started.
 */
package mobi.cylerix.cameraGL.views;

import android.graphics.Color;
import android.location.Location;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import mobi.cylerix.cameraGL.R;
import mobi.cylerix.cameraGL.interfaces.ICameraGLView;
import mobi.cylerix.cameraGL.interfaces.ICameraModes;
import mobi.cylerix.cameraGL.interfaces.ICameraView;
import mobi.cylerix.cameraGL.interfaces.IPhotoSaverRunnable;
import mobi.cylerix.cameraGL.main.common.CameraGLView;
import mobi.cylerix.cameraGL.main.common.RecordingWithSkin;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.main.runnable.CameraRunnable;
import mobi.cylerix.cameraGL.main.utils.RatioData;
import mobi.cylerix.cameraGL.main.utils.Ratios;
import mobi.cylerix.cameraGL.model.BackgroundColor;
import mobi.cylerix.cameraGL.model.CameraData;
import mobi.cylerix.cameraGL.tools.ContextWrapper;
import mobi.cylerix.cameraGL.tools.CountUpTimer;
import mobi.cylerix.cameraGL.tools.Resolution;
import mobi.cylerix.cameraGL.tools.SimpleVideoRecorder;
import mobi.cylerix.cameraGL.tools.Toasts;

public class CameraView
{
	/**
	 * Minimum recording length, 3000 ms, before startOrStopRecording() accepts a stop; onTick()
	 * compares it with the timer's elapsed value.
	 */
	private static final long RECORD_TIME_DOWN_LIMIT_IN_MILISECONDS = 3000L;

	private AppCompatActivity mAppCompatActivity;

	/**
	 * Starts true and is set true again on each recording start; only onTick() clears it.
	 */
	private boolean mIsStopRecordingForbidden = true;

	private CameraGLView mCameraGLView;

	private CameraData mCameraData;

	private CountUpTimer mCountUpTimer;

	private Location mGeoLocation;

	private int mCameraPreviewHeight;

	private int mCameraPreviewWidth;

	private int mCameraViewHeight;

	private int mCameraViewWidth;

	private ICameraModes mICameraModes;

	private ICameraView mICameraView;

	private IPhotoSaverRunnable mIPhotoSaverRunnable;

	private ViewGroup mRootView;

	private boolean mIsInitiated;

	private boolean mIsRecording;

	private Ratios mRatios;

	private RatioData mCurrentRatioData;

	private RecordingWithSkin mRecordingWithSkin;

	private SimpleVideoRecorder mSimpleVideoRecorder;

	/**
	 * Set by init(), deInit() and switchCamera(), and cleared only when the GL view reports
	 * onCameraStarted().
	 */
	private boolean mIsSwitchForbidden;

	public CameraView(
			AppCompatActivity activity,
			ViewGroup rootView,
			ICameraView iCameraView,
			IPhotoSaverRunnable iPhotoSaverRunnable,
			ICameraModes iCameraModes)
	{
		mAppCompatActivity = activity;
		mRootView = rootView;
		mICameraView = iCameraView;
		mIPhotoSaverRunnable = iPhotoSaverRunnable;
		mICameraModes = iCameraModes;

		mCameraData = new CameraData();

		ContextWrapper.initialize(activity.getApplicationContext());

		mCountUpTimer = new CountUpTimer()
		{
			@Override
			public void onFinish()
			{
			}

			@Override
			public void onStopped()
			{
			}

			@Override
			public void onTick(int elapsed, String formattedTime)
			{
				// Recomputed on every tick: elapsed 2999 keeps stopping forbidden, while 3000 or
				// more allows it.
				if (elapsed >= RECORD_TIME_DOWN_LIMIT_IN_MILISECONDS)
				{
					mIsStopRecordingForbidden = false;
				}
				else
				{
					mIsStopRecordingForbidden = true;
				}

				if (mICameraView != null)
				{
					mICameraView.onRecording(formattedTime);
				}
			}
		};
	}

	private CameraRunnable getCameraRunnable()
	{
		return mCameraGLView == null ? null : mCameraGLView.getCameraRunnable();
	}

	private void removeControls()
	{
		if (mRootView != null)
		{
			mRootView.removeView(mCameraGLView);
		}
	}

	private void setCameraGLViewListener()
	{
		if (mCameraGLView != null)
		{
			// onCameraReady passes the current runnable's camera, id and orientation to the simple
			// video recorder only when that recorder exists, then notifies the caller.
			mCameraGLView.setICameraGLView(new ICameraGLView()
			{
				@Override
				public void onCameraReady(int id)
				{
					if (mSimpleVideoRecorder != null)
					{
						mSimpleVideoRecorder.setCamera1API(
								getCameraRunnable().getCameraAPI1(),
								getCameraRunnable().getCameraId(),
								getCameraRunnable().getCameraOrientation());
					}

					if (mICameraView != null)
					{
						mICameraView.onCameraReady(id);
					}
				}

				@Override
				public void onCameraStarted()
				{
					// Unlocks switchCamera(), which locks itself on each call, so the next switch
					// waits until the camera has started.
					setSwitchAllowed();
				}

				@Override
				public void onRatioChanged()
				{
				}

				@Override
				public void onPhotoTaken()
				{
				}

				@Override
				public void onSurfaceChanged()
				{
				}

				@Override
				public void onSetSkinTexture()
				{
					if (mRecordingWithSkin != null)
					{
						mRecordingWithSkin.onSetSkinTexture();
					}
				}
			});
		}
	}

	private void setLastRatioData(RatioData ratioData)
	{
		if (mCameraData != null)
		{
			mCameraData.setLastRatioData(ratioData);
		}
	}

	private void setMediaRecorder(int width, int height)
	{
		mSimpleVideoRecorder = new SimpleVideoRecorder(mRootView, this, width, height);
	}

	private void setOpenGL(View rootView)
	{
		// Index 0 in addView places the GL view first, behind existing children of the root;
		// removeControls() takes it out again.
		mCameraGLView = new CameraGLView(mAppCompatActivity);
		mCameraGLView.setICameraModes(mICameraModes);
		mCameraGLView.setData(mCameraData);

		((ViewGroup)rootView).addView(mCameraGLView, 0);
	}

	private void setPhotoSaverRunnableListener(IPhotoSaverRunnable iPhotoSaverRunnable)
	{
		if (mCameraGLView != null)
		{
			mCameraGLView.setIPhotoSaverRunnable(iPhotoSaverRunnable);
		}
	}

	private void setRatio(RatioData ratioData)
	{
		// A null ratio leaves both the current ratio and the camera unchanged.
		if (ratioData == null)
		{
			return;
		}

		mCurrentRatioData = ratioData;

		setLastRatioData(mCurrentRatioData);

		if (getCameraRunnable() != null)
		{
			getCameraRunnable().setRatio(mCurrentRatioData, false);
		}
	}

	/**
	 * Advances the cycle in mRatios and stores the result; unlike setRatio() it does not touch the
	 * camera, so changeRatio() applies it itself.
	 */
	private void setRatioNext()
	{
		mCurrentRatioData = mRatios.getNext();

		setLastRatioData(mCurrentRatioData);
	}

	private void setRatios()
	{
		mRatios = new Ratios(mAppCompatActivity.getResources());

		// The stored ratio id is put into the new Ratios so the same entry is selected again;
		// without one, whatever get() returns by itself is used.
		RatioData ratioData = mCameraData == null ? null : mCameraData.getLastRatioData();

		if (ratioData != null)
		{
			mRatios.setId(ratioData.getId());
		}

		mCurrentRatioData = mRatios.get();

		setLastRatioData(mCurrentRatioData);
	}

	private void setRecordingVideoGL(ViewGroup rootView)
	{
		mRecordingWithSkin = new RecordingWithSkin(mAppCompatActivity, mCameraGLView, rootView, null, 0);
	}

	private void setSwitchAllowed()
	{
		mIsSwitchForbidden = false;
	}

	private void setSwitchForbidden()
	{
		mIsSwitchForbidden = true;
	}

	private void stopCamera()
	{
		if (mCameraGLView != null)
		{
			mCameraGLView.stopCamera();
		}
	}

	private void unsetMediaRecorder()
	{
		if (mSimpleVideoRecorder != null)
		{
			mSimpleVideoRecorder.unsetMediaRecorder();
		}
	}

	public void changeFlashMode()
	{
		if (getCameraRunnable() != null)
		{
			getCameraRunnable().setFlashModeNext();
		}
	}

	public void changeRatio()
	{
		setRatioNext();

		if (getCameraRunnable() != null)
		{
			getCameraRunnable().setRatio(mCurrentRatioData, false);
		}
	}

	public void deInit()
	{
		mIsInitiated = false;

		// Runs even when nothing is recording, since stopRecording() only null-checks its parts.
		stopRecording();
		setSwitchForbidden();
		stopCamera();
		removeControls();
	}

	public CameraModes.Direction getCameraDireciton()
	{
		return getCameraRunnable() == null ? null : getCameraRunnable().getCameraDirection();
	}

	public CameraGLView getCameraGLView()
	{
		return mCameraGLView;
	}

	public Resolution getLastCameraPreviewSizes()
	{
		// Returns 0 x 0 until setLastCameraPreviewSizes() is called; the sizes are only stored
		// here, not read from the camera.
		return new Resolution(mCameraPreviewWidth, mCameraPreviewHeight);
	}

	public Resolution getLastCameraViewSizes()
	{
		return new Resolution(mCameraViewWidth, mCameraViewHeight);
	}

	public double getRatio()
	{
		// Expects init() to have run, since mCurrentRatioData is first set in setRatios().
		return mCurrentRatioData.getRatio();
	}

	public String getRatioName()
	{
		return mCurrentRatioData == null ? "" : mCurrentRatioData.getName();
	}

	public String getRecordingFilePath()
	{
		return mRecordingWithSkin == null ? "" : mRecordingWithSkin.getRecordingFilePath();
	}

	public int getSurfaceHeightMax()
	{
		return mCameraGLView == null ? 0 : mCameraGLView.getSurfaceHeightMax();
	}

	public int getSurfaceWidthMax()
	{
		return mCameraGLView == null ? 0 : mCameraGLView.getSurfaceWidthMax();
	}

	public void init()
	{
		mIsInitiated = true;

		mRootView.setBackgroundColor(Color.BLACK);

		setSwitchForbidden();
		// setOpenGL() has to come before the listener and photo-saver setters and
		// setRecordingVideoGL(); all of these use mCameraGLView and skip their work or pass null
		// without it.
		setOpenGL(mRootView);
		setCameraGLViewListener();
		setPhotoSaverRunnableListener(mIPhotoSaverRunnable);
		setRatios();
		setRecordingVideoGL(mRootView);
	}

	public boolean isInitiated()
	{
		return mIsInitiated;
	}

	public boolean isRecording()
	{
		return mIsRecording;
	}

	public void makePhoto()
	{
		CameraRunnable cameraRunnable = getCameraRunnable();

		if (cameraRunnable != null)
		{
			cameraRunnable.photo();
		}
	}

	public void restartCamera()
	{
		if (getCameraRunnable() != null)
		{
			getCameraRunnable().restartCamera();
		}
	}

	public void setBackgroundColor(BackgroundColor backgroundColor)
	{
		if (mCameraGLView != null)
		{
			mCameraGLView.setBackgroundColor(backgroundColor);
		}
	}

	public void setGeoLocation(Location geoLocation)
	{
		mGeoLocation = geoLocation;
	}

	public void setInitiated(boolean isInitiated)
	{
		mIsInitiated = isInitiated;
	}

	public void setIsRecording(boolean isRecording)
	{
		mIsRecording = isRecording;
	}

	public void setLastCameraPreviewSizes(int width, int height)
	{
		mCameraPreviewWidth = width;
		mCameraPreviewHeight = height;
	}

	public void setLastCameraViewSizes(int width, int height)
	{
		mCameraViewWidth = width;
		mCameraViewHeight = height;
	}

	public void setRatioByName(String name, int width, int height)
	{
		if (mRatios == null)
		{
			return;
		}

		RatioData ratioData = mRatios.getRatioBy(name);

		// For the fullscreen name, the entry from mRatios is given the passed width and height
		// before it is applied; other names keep their stored values. name must not be null.
		if (name.equals(mAppCompatActivity.getResources().getString(R.string.ratio_fullscreen)))
		{
			ratioData.set(width, height);
		}

		setRatio(ratioData);
	}

	public void startOrStopRecording()
	{
		if (mIsRecording)
		{
			// For example, a stop at 1.5 s shows a toast and keeps recording, while a stop at 3.2
			// s ends it.
			if (mIsStopRecordingForbidden)
			{
				Toasts.show(mAppCompatActivity.getApplicationContext(), "Video is too short");

				return;
			}

			stopRecording();
			mIsRecording = false;
		}
		else
		{
			startRecording();
			mIsRecording = true;
			// Reset here so the new recording cannot be stopped before the timer's ticks pass the
			// limit.
			mIsStopRecordingForbidden = true;

			mCountUpTimer.start();
		}
	}

	public void startRecording()
	{
		if (mRecordingWithSkin != null)
		{
			mRecordingWithSkin.onPrepareToRecording(mGeoLocation);
		}
	}

	public void stopRecording()
	{
		if (mRecordingWithSkin != null)
		{
			mRecordingWithSkin.onStopRecording();
		}

		// mIsRecording is left as it is; startOrStopRecording() clears it itself.
		if (mCountUpTimer != null)
		{
			mCountUpTimer.stop();
		}
	}

	public void switchCamera()
	{
		// Ignores the call while the initial start or a previous switch has not yet reported
		// onCameraStarted().
		if (mIsSwitchForbidden)
		{
			return;
		}

		setSwitchForbidden();

		if (getCameraRunnable() != null)
		{
			getCameraRunnable().switchCamera();
		}
	}
}
