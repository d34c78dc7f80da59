/*
 * Coordinates video recording with a skin overlay captured from a view layout.
 * onPrepareToRecording stores the location, sets a start request and starts capturing the layout
 * into a SkinBitmap shared with the camera view. Capture runs once or continuously through
 * SkinReceiver, or with a timer that snapshots the layout on each tick. The recording itself
 * starts only in onSetSkinTexture, so it begins after a skin texture exists. The recording runs on
 * one dedicated thread created on first start; onStopRecording and onPause stop capture and
 * recording, and onPause also quits the thread.
 */
package mobi.cylerix.cameraGL.main.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.ViewGroup;

import mobi.cylerix.cameraGL.common.model.SkinBitmap;
import mobi.cylerix.cameraGL.common.toolsEx.SkinReceiver;
import mobi.cylerix.cameraGL.interfaces.IRecordingWithSkin;
import mobi.cylerix.cameraGL.interfaces.ISkinReceiver;
import mobi.cylerix.cameraGL.main.runnable.AnyThread;
import mobi.cylerix.cameraGL.main.runnable.CameraRunnable;
import mobi.cylerix.cameraGL.main.runnable.RecordingRunnable;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.CountUpTimer;
import mobi.cylerix.cameraGL.tools.Graphics;

public class RecordingWithSkin {
	private Activity mActivity;
	/**
	 * Chooses SkinReceiver capture; when false, a CountUpTimer snapshots the layout instead.
	 */
	private boolean mIsAtLeastAndroid5 = true;
	/**
	 * Set by startRecordingRequest and consumed once by startRecordingWithRequest, so later skin
	 * updates don't start recording again.
	 */
	private boolean mIsStartRecordingRequest;
	private CameraRunnable getCameraRunnable(){
		return null == mCameraGLView ? null : mCameraGLView.getCameraRunnable();
	}
	
	private CameraGLView mCameraGLView;
	private Context mContext;
	private CountUpTimer mCountUpTimer;
	private Location mGeoLocation;
	/**
	 * Type 0 means no skin and 2 means animated; any other value gets a single static capture.
	 */
	private boolean isNoSkin(){
		return mSkinVideoType == 0;
	}
	
	private boolean isSkinAnimated(){
		return mSkinVideoType == 2;
	}
	
	// Global listener.
	private IRecordingWithSkin mIRecordingWithSkin;
	
	private ISkinReceiver mISkinReceiver = new ISkinReceiver() {
		@Override
		public void onSkinTextureNotExecuted() {
		}
	};
	
	private RecordingRunnable mRecordingRunnable;
	private AnyThread mRecordingThread;
	
	private ViewGroup mSkinLayout;
	private SkinBitmap mSkinBitmap;
	private SkinReceiver mSkinReceiver;
	
	private int mSkinVideoType;
	
	/**
	 * The constructor attaches a new SkinBitmap to the camera view right away, so activity and
	 * cameraGLView must not be null.
	 */
	public RecordingWithSkin(Activity activity, CameraGLView cameraGLView, ViewGroup viewGroupSkinLayout,
			IRecordingWithSkin iRecordingWithSkin, int skinType){
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		mCameraGLView = cameraGLView;
		mSkinLayout = viewGroupSkinLayout;
		mIRecordingWithSkin = iRecordingWithSkin;
		mSkinVideoType = skinType;
		
		setSkinReceiver();
	}
	
	private void prepareToRecording(){
		startRecordingRequest();
		startSkinReceiver();
	}
	
	private void setSkinReceiver(){
		mSkinBitmap = new SkinBitmap();
		mCameraGLView.setSkinBitmap(mSkinBitmap);
		
		if (mIsAtLeastAndroid5){
			mSkinReceiver = new SkinReceiver(mActivity, mSkinLayout, mSkinBitmap, mISkinReceiver, isNoSkin(), null);
		}else{
			mCountUpTimer = new CountUpTimer(){
				@Override
				public void onFinish() {}
				@Override
				public void onStopped() {}
	
				@Override
				public void onTick(int elapsed, String formattedTime) {
					 // Each tick captures the layout at its current size and hands it to the
					 // renderer through mSkinBitmap.
					 Bitmap bitmap = Graphics.bitmapFromView(
					 		mSkinLayout, mSkinLayout.getWidth(), mSkinLayout.getHeight());
					 
					 mSkinBitmap.set(bitmap);
				}
			};
		}
	}
	
	private void startRecording(){
		Console.info(getClass(), "startRecording");
		
		// If the camera runnable is not available no runnable is created, and the listener is told
		// false.
		startRecordingThread();
		
		boolean isRecording = false;
		
		if (null != mRecordingRunnable){
			isRecording = mRecordingRunnable.start(mGeoLocation);
		}
		
		if (null != mIRecordingWithSkin){
			mIRecordingWithSkin.onStartRecording(isRecording);
		}
	}
	
	/**
	 * 	Marks that recording should start once the next skin texture is set.
	 */
	private void startRecordingRequest(){
		mIsStartRecordingRequest = true;
	}
	
	private void startRecordingThread(){
		// At most one recording thread is created; later calls keep the existing thread and
		// runnable.
		if (null != mCameraGLView && null != getCameraRunnable()){
			// Already started.
			if (null != mRecordingThread){
				return;
			}
			
			mRecordingRunnable = new RecordingRunnable(mContext, mCameraGLView, getCameraRunnable(), isSkinAnimated());
			
			mRecordingThread = new AnyThread();
			mRecordingThread.start();
			mRecordingThread.add(mRecordingRunnable);
		}
	}
	
	/**
	 * 	Starts recording if a start was requested, synchronizing it with onSetSkinTexture.
	 */
	private void startRecordingWithRequest(){
		if (mIsStartRecordingRequest){
			mIsStartRecordingRequest = false;
			startRecording();
		}
	}
	
	private void startSkinReceiver(){
		if (mIsAtLeastAndroid5){
			if (null != mSkinReceiver){
				// Animated skins are captured continuously; others are captured once.
				if (isSkinAnimated()){
					mSkinReceiver.startContinous();
				}else{
					mSkinReceiver.startSingle();
				}
			}
		}else{		
			if (null != mCountUpTimer){
				mCountUpTimer.start();
			}
		}
	}
	
	/**
	 * Skin capture stops before the recorder. The listener is notified even when nothing was
	 * recording, as happens when onPause calls this.
	 */
	private void stopRecording(){
		Console.info(getClass(), "stopRecording");
		
		if (mIsAtLeastAndroid5){
			if (null != mSkinReceiver){
				mSkinReceiver.stop();
			}			
		}else{
			if (null != mCountUpTimer){
				mCountUpTimer.stop();
			}
		}
		
		if (null != mRecordingRunnable){
			mRecordingRunnable.stop();
		}
		
		if (null != mIRecordingWithSkin){
			mIRecordingWithSkin.onStopRecording();
		}
	}
	
	private void stopRecordingThread(){
		if (null != mRecordingThread){
			mRecordingThread.quit();
		}
	}
	
	public String getRecordingFilePath(){
		// Returns an empty string before any recording runnable exists.
		return null == mRecordingRunnable ? "" : mRecordingRunnable.getRecordingFilePath();
	}
	
	public void onPause(){
		stopRecording();
		stopRecordingThread();
	}
	
	public void onPrepareToRecording(Location geoLocation){
		mGeoLocation = geoLocation;
		
		// No recording was started yet.
		if (null == mRecordingRunnable || (null != mRecordingRunnable && !mRecordingRunnable.isStarted())){
			prepareToRecording();
		}
	}

	/**
	 * The first call after a request starts the recording; then the skin receiver is told the
	 * texture was applied.
	 */
	public void onSetSkinTexture(){
		startRecordingWithRequest();
		
		if (null != mSkinReceiver){
			mSkinReceiver.setSkinTextureExecuted();
		}
	}
	
	public void onStopRecording(){
		// Stops only a recording that has actually started.
		if (null != mRecordingRunnable && mRecordingRunnable.isStarted()){
			stopRecording();
		}
	}
}
