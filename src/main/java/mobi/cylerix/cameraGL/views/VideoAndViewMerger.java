/*
 * Records the input video with a live view overlay: it plays the video into the inherited GL view,
 * shares a SkinBitmap between that view and a SkinReceiver built on the skin view, and runs a
 * VideoRecordRunnable on its own thread that records from the GL view into a temporary file with
 * no sound. onInit prepares all of this, and the start of playback calls startMerging.
 * startMerging starts a count-up timer for the video length and arms the recorder to start on the
 * next skin-texture callback. When the timer finishes, everything stops, and after a delay the
 * input and the temporary file are muxed into the requested output. mIsInitiated gates the whole
 * cycle.
 */
package mobi.cylerix.cameraGL.views;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.lang.ref.WeakReference;

import mobi.cylerix.cameraGL.common.model.SkinBitmap;
import mobi.cylerix.cameraGL.common.toolsEx.AudioVideoMuxing;
import mobi.cylerix.cameraGL.common.toolsEx.SkinReceiver;
import mobi.cylerix.cameraGL.interfaces.ISkinReceiver;
import mobi.cylerix.cameraGL.main.runnable.AnyThread;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.CountUpTimer;
import mobi.cylerix.cameraGL.tools.ResolutionFloat;
import mobi.cylerix.cameraGL.tools.Text;
import mobi.cylerix.cameraGL.video.common.VideoGLSurfaceView;
import mobi.cylerix.cameraGL.video.runnable.VideoRecordRunnable;

public class VideoAndViewMerger extends VideoPlayer {

    /**
     * Milliseconds between stopping recorder, skin receiver and video in finishingMergingProcess
     * and running the mux step on the main looper.
     */
    private static final int DELAY_ON_STOP_MERGING = 2000;

    private Activity mActivity;
    private boolean mIsInitiated;
    /**
     * Set in onInit: true makes the skin receiver run continuously, false takes a single capture;
     * also passed to the recorder.
     */
    private boolean mIsSkinAnimated;
    /**
     * Raised on the GL thread by startMergingProcess and reset in setSkinTexture, so the recorder
     * starts once, at the first skin-texture callback after merging begins.
     */
    private boolean mIsVideoRecorderReadyToStart;
    private CountUpTimer mCountUpTimer;
    private Location mGeoLocation;
    private IVideoAndViewMerger mIVideoAndViewMerger;
    /**
     * Callback handed to each SkinReceiver; it ignores the not-executed notice.
     */
    private ISkinReceiver mISkinReceiver = new ISkinReceiver() {
        @Override
        public void onSkinTextureNotExecuted() {
        }
    };
    private IBitmapReceiveAdapter mIBitmapReceiveAdapter;
    private SkinReceiver mSkinReceiver;
    private ViewGroup mSkinView;
    /**
     * Sound-less file the recorder writes; mPathOutSkinAndSound is the final muxed path reported
     * through onFinishAll.
     */
    private String mPathOutSkinNoSound;
    private String mPathOutSkinAndSound;
    private VideoRecordRunnable mVideoRecordRunnable;
    private AnyThread mVideoRecordThread;

    public VideoAndViewMerger(Activity activity, ViewGroup videoView, int containerWidth, int containerHeight, int ratioContainerWidth, int ratioContainerHeight, ViewGroup skinView, IVideoAndViewMerger iVideoAndViewMerger, int encoderWidth, int encoderHeight){
        super(activity, videoView, containerWidth, containerHeight, ratioContainerWidth, ratioContainerHeight, encoderWidth, encoderHeight);

        mActivity = activity;
        mSkinView = skinView;
        mIVideoAndViewMerger = iVideoAndViewMerger;

        // With looping off no completion listener is installed, so playback does not restart and
        // the count-up timer's onFinish ends the merge.
        setIsLoooper(false);
    }

    ////////////////////////////
    // Finish After Recording //
    ////////////////////////////

    private void finishingMergingProcess(){
        // The stops run before the initiated check, so they happen even after a break.
        stopMergingProcess();

        if(!mIsInitiated){
            return;
        }

        if(mIVideoAndViewMerger != null){
            mIVideoAndViewMerger.onFinish();
        }

        // Runs on the main looper DELAY_ON_STOP_MERGING ms after the stops; if breakMerging or
        // onDeInit cleared mIsInitiated in between, it neither muxes nor reports.
        Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                if(!mIsInitiated){
                    return;
                }

                // Muxing must come before removeTemporaryVideo because it reads the temporary
                // file.
                muxingAudioVideo();
                removeTemporaryVideo();

                if(mIVideoAndViewMerger != null){
                    mIVideoAndViewMerger.onFinishAll(mPathOutSkinAndSound);
                }

                mIsInitiated = false;
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(finishRunnable, DELAY_ON_STOP_MERGING);
    }

    private void muxingAudioVideo(){
        // All the work happens in the constructor call; the object is not kept.
        new AudioVideoMuxing(mPathIn, mPathOutSkinNoSound, mPathOutSkinAndSound);
    }

    private void removeTemporaryVideo(){
        File videoSkinNoSound = new File(mPathOutSkinNoSound);
        if(videoSkinNoSound != null && videoSkinNoSound.exists()){
            videoSkinNoSound.delete();
        }
    }

    /////////////
    // Setters //
    /////////////

    private void setPathsOut(String pathOut){
        String pathOnly = Text.getPathOnly(pathOut);
        String fileAndExtension = Text.getFileAndExtensionFromPath(pathOut);
        String fileWithoutExtension = Text.getFileWithoutExtension(fileAndExtension);
        String extensionWithoutName = Text.getExtensionWithoutName(fileAndExtension);
        // For an output named clip.mp4 the temporary file is clip_temp.mp4 in the directory
        // Text.getPathOnly returns, so the recorder never writes the final path.
        mPathOutSkinNoSound = pathOnly + fileWithoutExtension + "_temp." + extensionWithoutName;
        mPathOutSkinAndSound = pathOut;
    }

    /**
     * Needs the GL view created by playVideoForMerger, otherwise it only logs; the same SkinBitmap
     * object goes to the GL view and the receiver, linking them.
     */
    private void setSkinReceiver(){
        if(mVideoGLSurfaceView == null){
            Console.error(getClass(), "mVideoGLView == null");
            return;
        }
        if(mISkinReceiver == null){
            Console.error(getClass(), "mISkinReceiver == null");
            return;
        }

        SkinBitmap skinBitmap = new SkinBitmap();
        mVideoGLSurfaceView.setSkinBitmap(skinBitmap);
        mSkinReceiver = new SkinReceiver(mActivity, mSkinView, skinBitmap, mISkinReceiver, false, mIBitmapReceiveAdapter);
    }

    private void setVideoRecorder(){
        // The weak reference keeps the recorder from holding the GL view reachable on its own.
        WeakReference<VideoGLSurfaceView> weakReference = new WeakReference<>(mVideoGLSurfaceView);
        mVideoRecordRunnable = new VideoRecordRunnable(mActivity.getApplicationContext(), weakReference, mResolutionVideo, mGeoLocation, mPathOutSkinNoSound, mIsSkinAnimated);
        // Any previous recorder thread is quit first, so only the newly started thread runs the
        // queued runnable.
        unsetVideoRecorder();
        mVideoRecordThread = new AnyThread();
        mVideoRecordThread.start();
        mVideoRecordThread.add(mVideoRecordRunnable);
    }

    ///////////
    // Start //
    ///////////

    private void startMerging(){
        // Counts up to the duration read in setDataVideo; its onFinish is the normal end of a
        // merge.
        mCountUpTimer = new CountUpTimer(mVideoDurationInSeconds) {
            public void onFinish(){
                finishingMergingProcess();
            }
            public void onStopped(){
            }
            public void onTick(int elapsed, String formattedTime) {
            }
        };
        mCountUpTimer.start();

        startMergingProcess();
    }

    private void startMergingProcess(){
        startSkinReceiver();

        Runnable setVideoRecorderReadyRunnable = new Runnable() {
            @Override
            public void run() {
                mIsVideoRecorderReadyToStart = true;
            }
        };
        // Queued on the GL thread so the flag is raised in order with rendering; setSkinTexture
        // then starts the recorder.
        mVideoGLSurfaceView.queueEvent(setVideoRecorderReadyRunnable);
    }

    private void startSkinReceiver(){
        if(mSkinReceiver != null) {
            if (mIsSkinAnimated) {
                mSkinReceiver.startContinous();
            } else {
                mSkinReceiver.startSingle();
            }
        }
    }

    private boolean startVideoRecorder(){
        if(mVideoRecordRunnable == null){
            return false;
        }
        return mVideoRecordRunnable.start();
    }

    //////////
    // Stop //
    //////////

    private void stopMergingProcess(){
        stopVideoRecorder();
        stopSkinReceiver();
        stopVideo();
    }

    private void stopSkinReceiver(){
        if(mSkinReceiver != null) {
            mSkinReceiver.stop();
        }
    }

    private void stopVideoRecorder(){
        if(mVideoRecordRunnable != null){
            mVideoRecordRunnable.stop();
        }
    }

    ////////////////
    // UnsetCalls //
    ////////////////

    private void unsetVideoRecorder(){
        if(mVideoRecordThread != null){
            mVideoRecordThread.quit();
            mVideoRecordThread = null;
        }
    }

    /////////////
    // Public //
    ////////////

    public void breakMerging(){
        if(mCountUpTimer != null){
            mCountUpTimer.stop();
        }
        stopMergingProcess();

        if(mIVideoAndViewMerger != null){
            mIVideoAndViewMerger.onBreak();
        }

        mIsInitiated = false;
    }

    public boolean isInitiated() {
        return mIsInitiated;
    }

    /**
     * Does nothing unless initiated; unlike breakMerging it also quits the recorder thread and
     * pauses the GL view.
     */
    public void onDeInit(){
        if(!mIsInitiated){
            return;
        }
        mIsInitiated = false;

        stopMergingProcess();
        unsetVideoRecorder();

        if(mCountUpTimer != null){
            mCountUpTimer.stop();
        }

        if(mVideoGLSurfaceView != null){
            mVideoGLSurfaceView.onPause();
        }

        if(mIVideoAndViewMerger != null){
            mIVideoAndViewMerger.onBreak();
        }
    }

    /**
     * Ignored while a merge is initiated. playVideoForMerger creates mVideoGLSurfaceView
     * synchronously, which setSkinReceiver and setVideoRecorder need, so the order matters;
     * merging itself starts later, when the prepared player calls onStartPlaying.
     */
    public void onInit(String pathIn, String pathOut, boolean isSkinAnimated, Location geoLocation, ResolutionFloat ratio, IBitmapReceiveAdapter iBitmapReceiveAdapter, int ratioContainerWidth, int ratioContainerHeight){
        if(mIsInitiated){
            return;
        }
        mIsInitiated = true;

        setPathIn(pathIn);
        setPathsOut(pathOut);
        mIsSkinAnimated = isSkinAnimated;
        mGeoLocation = geoLocation;
        mIBitmapReceiveAdapter = iBitmapReceiveAdapter;

        if (mVideoGLSurfaceView != null) {
            mVideoGLSurfaceView.onResume();
        }

        // Overrides the container sizes given to the constructor, so the viewport uses these.
        mRatioContainerWidth = ratioContainerWidth;
        mRatioContainerHeight = ratioContainerHeight;

        playVideoForMerger(ratio);

        setSkinReceiver();
        setVideoRecorder();
    }

    public void onResume(){
        if(mVideoGLSurfaceView != null) {
            mVideoGLSurfaceView.onResume();
        }
    }

    /////////////
    // Inherit //
    ////////////

    @Override
    protected void onStartPlaying(){
        startMerging();
    }

    /**
     * Runs on each skin-texture callback from the renderer: starts the recorder once when armed,
     * breaks the merge if that start fails, then tells the receiver the texture was used.
     */
    @Override
    protected void setSkinTexture(){
        if(mIsVideoRecorderReadyToStart){
            mIsVideoRecorderReadyToStart = false;
            if(!startVideoRecorder()){
                breakMerging();
            }
        }

        if(mSkinReceiver != null){
            mSkinReceiver.setSkinTextureExecuted();
        }
    }
}
