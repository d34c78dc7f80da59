/*
 * Plays a local video through MediaPlayer into a VideoGLSurfaceView added to a container, and
 * sizes the GL viewport so the video covers the container. playVideo clears an earlier player and
 * view, then on the main handler reads the file's size, duration and rotation and builds the GL
 * view. The renderer returns a Surface through onSurfaceSet, which later creates and prepares the
 * player. Once prepared, playback starts, the onStartPlaying hook runs and the viewport is set.
 * playVideoForMerger does the setup synchronously and adds a recording scale; stopVideo cancels
 * pending posts and removes the view.
 */
package mobi.cylerix.cameraGL.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Surface;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mobi.cylerix.cameraGL.R;
import mobi.cylerix.cameraGL.model.BackgroundColor;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Ratio;
import mobi.cylerix.cameraGL.tools.Resolution;
import mobi.cylerix.cameraGL.tools.ResolutionFloat;
import mobi.cylerix.cameraGL.tools.Screen;
import mobi.cylerix.cameraGL.tools.Text;
import mobi.cylerix.cameraGL.tools.VideoDataExtractor;
import mobi.cylerix.cameraGL.video.common.VideoGLSurfaceView;
import mobi.cylerix.cameraGL.video.interfaces.IVideoSurfaceRenderer;

public class VideoPlayer {


    private BackgroundColor mBackgroundColor;
    /**
     * When true, each completed playback releases the player and builds a new one on the same
     * surface, which restarts the video.
     */
    private boolean mIsLooper;
    /**
     * Set by playVideoForMerger, cleared by playVideo; only when set does setViewPortAndScale
     * apply getRecordingScale.
     */
    private boolean mIsPlayForRecording;
    /**
     * Marks that playVideo posted its setup; only stopVideo clears it, so a second playVideo
     * returns early until stopVideo runs.
     */
    private boolean mIsPostPlaying;
    private int mContainerHeight;
    private int mContainerWidth;
    private int mVideoRotation;
    private MediaPlayer mMediaPlayer;
    /**
     * Given by playVideo, playVideoForMerger or onRatioChange; setResolutionVideo reads its height
     * as a width and its width as a height, and it must be set before setDataVideo.
     */
    private ResolutionFloat mEncoderRatioReverted;
    private Surface mSurface;
    private ViewGroup mVideoView;
    private Context mContext;
    private Screen mScreen;
    /**
     * One main-looper handler carries the posted setup and the delayed player creation, so
     * stopVideo's removeCallbacksAndMessages cancels both.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected Resolution mEncoderResolution;
    protected float mVideoDurationInSeconds;
    protected int mRatioContainerHeight;
    protected int mRatioContainerWidth;
    protected Resolution mResolutionVideoOriginal;
    /**
     * Starts as the file's size, then setResolutionVideo replaces it with an encoder-based size;
     * getRecordingScale compares it with mResolutionVideoOriginal.
     */
    protected ResolutionFloat mResolutionVideo;
    protected String mPathIn;
    protected VideoGLSurfaceView mVideoGLSurfaceView;

    public VideoPlayer(Activity activity, ViewGroup videoView, int containerWidth, int containerHeight, int ratioContainerWidth, int ratioContainerHeight, int encoderWidth, int encoderHeight){
        mContext = activity.getApplicationContext();
        mVideoView = videoView;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mRatioContainerWidth = ratioContainerWidth;
        mRatioContainerHeight = ratioContainerHeight;
        // The Activity must be an AppCompatActivity or this cast throws.
        mScreen = new Screen((AppCompatActivity) activity, R.attr.actionBarSize);

        setEncoderResolution(encoderWidth, encoderHeight);

        setIsLoooper(true);
    }

    //////////////////////
    // Player Lifecycle //
    /////////////////////

    private MediaPlayer getMediaPlayer(Context context){
        MediaPlayer mediaPlayer = new MediaPlayer();

        // Below KitKat the plain player is returned; from KitKat on, any reflection failure is
        // logged and the same player is still returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return mediaPlayer;
        }
        try {
            // Attach a SubtitleController with a main-looper handler through hidden API reflection
            Class<?> mediaTimeProviderClass = Class.forName("android.media.MediaTimeProvider");
            Class<?> subtitleControllerClass = Class.forName("android.media.SubtitleController");
            Class<?> subtitleControllerAnchorClass = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> subtitleControllerListenerClass = Class.forName("android.media.SubtitleController$Listener");
            Constructor<?> constructor = subtitleControllerClass.getConstructor(new Class[]{Context.class, mediaTimeProviderClass, subtitleControllerListenerClass});

            Object subtitleInstance = constructor.newInstance(context, null, null);

            Field handlerField = subtitleControllerClass.getDeclaredField("mHandler");

            handlerField.setAccessible(true);
            try {
                handlerField.set(subtitleInstance, new Handler(Looper.getMainLooper()));
            }
            catch (IllegalAccessException e) {return mediaPlayer;}
            finally {
                handlerField.setAccessible(false);
            }

            Method setSubtitleAnchor = mediaPlayer.getClass().getMethod("setSubtitleAnchor", subtitleControllerClass, subtitleControllerAnchorClass);

            setSubtitleAnchor.invoke(mediaPlayer, subtitleInstance, null);

        } catch (Exception e) {
            Console.exception(getClass(), e);
        }
        return mediaPlayer;
    }

    /**
     * Divides the file's size by mResolutionVideo per axis, crossed for 90/270 rotation, then
     * rescales so one axis is exactly 1 while their ratio stays. Landscape example: file 1920x1080
     * against 720x1280 gives scaleX 2.667 and scaleY 0.844; scaleX > 1, so scaleX = 2.667 / 0.844
     * = 3.16 and scaleY = 1. With 0.5 and 0.8, scaleX becomes 2, scaleY 1.6, then scaleX 1.
     */
    private ResolutionFloat getRecordingScale(){
        boolean isPortrait = isVideoPortrait();

        float videoWidth = mResolutionVideo.getWidth();
        float videoHeight = mResolutionVideo.getHeight();
        float recordingWidth = mResolutionVideoOriginal.getWidth();
        float recordingHeight = mResolutionVideoOriginal.getHeight();

        float scaleX;
        float scaleY;

        if(isPortrait){
            scaleX = recordingHeight / videoWidth;
            scaleY = recordingWidth / videoHeight;

            if(scaleY > 1f){
                scaleY /= scaleX;
                scaleX = 1f;
            } else if(scaleY < 1f){
                scaleY = 1f / scaleY;
                scaleX *= scaleY;
                scaleY = 1f;
            }

            if(scaleX < 1f){
                scaleY /= scaleX;
                scaleX = 1f;
            }
        } else {
            scaleY = recordingHeight / videoHeight;
            scaleX = recordingWidth / videoWidth;

            if(scaleX > 1f){
                scaleX /= scaleY;
                scaleY = 1f;
            } else if(scaleX < 1f){
                scaleX = 1f / scaleX;
                scaleY *= scaleX;
                scaleX = 1f;
            }

            if(scaleY < 1f){
                scaleX /= scaleY;
                scaleY = 1f;
            }
        }
        return new ResolutionFloat(scaleX, scaleY);
    }

    /**
     * Takes the larger of the two container-to-video quotients so the scaled frame covers the
     * container on both axes; for 90/270 the container sides are matched against swapped frame
     * sides and the result is swapped back. Example: a 1920x1080 landscape video in a 1080x1080
     * container gives quotients 0.5625 and 1, so the viewport is 1920x1080.
     */
    private Resolution getViewPortResolution(){
        int videoWidth = mResolutionVideoOriginal.getWidth();
        int videoHeight = mResolutionVideoOriginal.getHeight();

        float ratioDown;
        float ratioUp;
        if(isVideoPortrait()){
            ratioDown = (float) mRatioContainerHeight / (float) videoWidth;
            ratioUp= (float) mRatioContainerWidth / (float) videoHeight;
        } else {
            ratioDown = (float) mRatioContainerWidth / (float) videoWidth;
            ratioUp= (float) mRatioContainerHeight / (float) videoHeight;
        }

        float ratio;
        if(ratioDown > ratioUp){
            ratio = ratioDown;
        } else {
            ratio = ratioUp;
        }

        int viewPortWidth = (int) (ratio * videoWidth);
        int viewPortHeight = (int) (ratio * videoHeight);

        Resolution viewPortResolution;
        if(isVideoPortrait()){
            viewPortResolution = new Resolution(viewPortHeight, viewPortWidth);
        } else {
            viewPortResolution = new Resolution(viewPortWidth, viewPortHeight);
        }

        return viewPortResolution;
    }

    /**
     * Centres horizontally: a viewport wider than the ratio container moves left by half the
     * excess, e.g. 1920 in 1080 gives -420; otherwise 0.
     */
    private int getViewPortTranslateX(Resolution viewPortResolution){
        int translateX = 0;
        if(viewPortResolution.getWidth() > mRatioContainerWidth){
            translateX = (int) -((float) (viewPortResolution.getWidth() - mRatioContainerWidth) * 0.5f);
        }

        return translateX;
    }

    /**
     * Same vertically, measured against the larger of the full and ratio container heights; e.g.
     * viewport height 1920 against 1600 gives -160.
     */
    private int getViewPortTranslateY(Resolution viewPortResolution){
        int translateY = 0;
        int containerHeight;
        if(mContainerHeight > mRatioContainerHeight){
            containerHeight = mContainerHeight;
        } else {
            containerHeight = mRatioContainerHeight;
        }

        if(viewPortResolution.getHeight() > containerHeight){
            translateY = -(int) ((float) (viewPortResolution.getHeight() - containerHeight) * 0.5f);
        }

        return translateY;
    }

    private boolean isFileNotExist(String path){
        // An empty path reports as not existing, so playVideo returns.
        if(Text.isEmpty(path)){
            return true;
        }

        File file = new File(path);
        return (file == null || !file.isFile() || !file.exists());
    }

    /**
     * Only rotation metadata of exactly 90 or 270 counts as portrait; the frame size is not
     * checked.
     */
    private boolean isVideoPortrait(){
        return ((mVideoRotation == 90) || (mVideoRotation == 270));
    }

    private void removeGLSurfaceView(){
        if(mVideoGLSurfaceView != null){
            mVideoGLSurfaceView.onPause();
        }
        mVideoView.removeView(mVideoGLSurfaceView);
    }

    private void setBackgroundColor(){
        if(mVideoGLSurfaceView != null){
            mVideoGLSurfaceView.setBackgroundColor(mBackgroundColor);
        }
    }

    /**
     * mResolutionVideo is seeded with the file's size and then overwritten by setResolutionVideo,
     * which needs mEncoderRatioReverted and mEncoderResolution already set.
     */
    private void setDataVideo(){
        VideoDataExtractor videoDataExtractor = new VideoDataExtractor(mPathIn);

        mResolutionVideoOriginal = videoDataExtractor.getResolution();
        mResolutionVideo = new ResolutionFloat(mResolutionVideoOriginal.getWidth(), mResolutionVideoOriginal.getHeight());
        mVideoDurationInSeconds = videoDataExtractor.getDurationInSeconds();
        mVideoRotation = videoDataExtractor.getRotation();

        setResolutionVideo();
    }

    /**
     * Each call makes a new view whose renderer callbacks drive the player; it is added only when
     * a container exists.
     */
    private void setGLSurfaceView(){
        mVideoGLSurfaceView = new VideoGLSurfaceView(mContext);
        mVideoGLSurfaceView.setIVideoSurfaceRenderer(mIVideoSurfaceRenderer);

        if(mVideoView != null) {
            mVideoView.addView(mVideoGLSurfaceView);
        }
    }

    /**
     * Uses the surface last given by onSurfaceSet; if setting the source or the synchronous
     * prepare fails, the player is released and nulled so isVideoPlaying reports false.
     */
    private void setMediaPlayer(){
        mMediaPlayer = getMediaPlayer(mContext);
        mMediaPlayer.setSurface(mSurface);
        try {
            mMediaPlayer.setDataSource(mContext, Uri.parse(mPathIn));
            mMediaPlayer.prepare();
        } catch (IOException | IllegalStateException e){
            Console.exception(getClass(), e);
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts before the hook, so onStartPlaying, which starts the merge timer
                // in VideoAndViewMerger, sees a playing video; if start throws, neither the hook
                // nor the viewport runs.
                try {
                    mMediaPlayer.start();
                } catch (IllegalStateException e){
                    Console.exception(getClass(), e);
                    return;
                }

                onStartPlaying();
                setViewPortAndScale();
            }
        });

        // Completion recreates the player on the same surface, so the video restarts from the
        // beginning.
        if((mIsLooper)) {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    unsetMediaPlayer();
                    setMediaPlayer();
                }
            });
        }
    }

    /**
     * Picks the encoder orientation from mEncoderRatioReverted read with its sides swapped: if
     * that is wider than tall, the encoder sides are swapped too. Example: encoder 720x1280 with
     * ratio width 9 and height 16 reads as 16 by 9, so Ratio gets 1280x720 and its resolution for
     * 16 by 9 becomes mResolutionVideo.
     */
    private void setResolutionVideo(){
        int viewPortWidth = (int) mEncoderRatioReverted.getHeight();
        int viewPortHeight = (int) mEncoderRatioReverted.getWidth();
        if(viewPortWidth > viewPortHeight){
            viewPortWidth = mEncoderResolution.getHeight();
            viewPortHeight = mEncoderResolution.getWidth();
        } else {
            viewPortWidth = mEncoderResolution.getWidth();
            viewPortHeight = mEncoderResolution.getHeight();
        }

        Ratio ratio = new Ratio(viewPortWidth, viewPortHeight);
        Resolution resolutionRatio = ratio.getResolution((int) mEncoderRatioReverted.getHeight(), (int) mEncoderRatioReverted.getWidth());

        viewPortWidth = resolutionRatio.getWidth();
        viewPortHeight = resolutionRatio.getHeight();
        mResolutionVideo.setWidth(viewPortWidth);
        mResolutionVideo.setHeight(viewPortHeight);
    }

    /**
     * Runs on each prepared playback and on each onRatioChange, and returns early while no GL view
     * exists.
     */
    private void setViewPortAndScale(){
        if(mVideoGLSurfaceView == null){
            return;
        }

        Resolution viewPortResolution = getViewPortResolution();

        int translateX = getViewPortTranslateX(viewPortResolution);
        int translateY = getViewPortTranslateY(viewPortResolution);

        mVideoGLSurfaceView.setViewPort(viewPortResolution, translateX, translateY);

        if(mIsPlayForRecording){
            ResolutionFloat resolutionScale = getRecordingScale();
            mVideoGLSurfaceView.setScale(resolutionScale);
        }
    }

    ///////////
    // Getters //
    //////////

    public int getRatioContainerHeight() {
        return mRatioContainerHeight;
    }

    public int getRatioContainerWidth() {
        return mRatioContainerWidth;
    }

    /**
     * False when no player exists, including after a failed prepare.
     */
    public boolean isVideoPlaying(){
        if((mMediaPlayer != null) && (mMediaPlayer.isPlaying())){
            return true;
        } else {
            return false;
        }
    }

    ////////////
    // Setters //
    /////////////

    public void onRatioChange(int containerWidth, int containerHeight, int ratioContainerWidth, int ratioContainerHeight, ResolutionFloat encoderRatioReverted){
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mRatioContainerWidth = ratioContainerWidth;
        mRatioContainerHeight = ratioContainerHeight;
        mEncoderRatioReverted = encoderRatioReverted;
        setViewPortAndScale();
    }

    protected void onSetPath(String path){
    }

    protected void onStartPlaying(){
    }

    /**
     * Returns early when the file is missing, a video is playing, or an earlier call's setup is
     * pending. The old player and view are cleared at once; reading data and building the view are
     * posted so stopVideo can cancel them.
     */
    public void playVideo(ResolutionFloat ratio){
        if(isFileNotExist(mPathIn)){
            return;
        }
        if(isVideoPlaying()){
            return;
        }
        if(mIsPostPlaying){
            return;
        }
        mIsPostPlaying = true;

        mEncoderRatioReverted = ratio;
        mIsPlayForRecording = false;

        unsetMediaPlayer();
        removeGLSurfaceView();

        Runnable setDataRunnable = new Runnable() {
            @Override
            public void run() {
                setDataVideo();
                setGLSurfaceView();
                setBackgroundColor();
            }
        };
        mHandler.post(setDataRunnable);
    }

    /**
     * Unlike playVideo it runs the setup synchronously on the caller's thread, so
     * mVideoGLSurfaceView exists on return, and it neither checks the file nor applies the
     * background colour.
     */
    protected void playVideoForMerger(ResolutionFloat encoderRatioReverted){
        if(isVideoPlaying()){
            return;
        }

        mEncoderRatioReverted = encoderRatioReverted;
        mIsPlayForRecording = true;

        setDataVideo();
        setGLSurfaceView();
    }

    /**
     * Only stored; playVideo's posted setup applies it, so set it before playVideo.
     */
    public void setBackgroundColor(BackgroundColor backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    /**
     * Any side over the cap replaces both sides with 720x1280 regardless of proportion: 1080x1920
     * and 800x600 both become 720x1280.
     */
    public void setEncoderResolution(int width, int height){
        if((width > 720) || (height > 1280)){
            mEncoderResolution =  new Resolution(720, 1280);
        } else {
            mEncoderResolution =  new Resolution(width, height);
        }
    }

    public void setIsLoooper(boolean isLooper) {
        mIsLooper = isLooper;
    }

    public void setPathIn(String pathIn) {
        mPathIn = pathIn;
        onSetPath(pathIn);
    }

    protected void setSkinTexture(){
    }

    ////////////
    // GLView //
    ////////////

    private IVideoSurfaceRenderer mIVideoSurfaceRenderer = new IVideoSurfaceRenderer() {

        // Keeps the surface for every later setMediaPlayer, including loop restarts, and creates
        // the player after the renderer's delay on the shared handler.
        @Override
        public void onSurfaceSet(Surface surface, int delay) {
            mSurface = surface;

            Runnable setMediaPlayerRunnable = new Runnable() {
                @Override
                public void run() {
                    setMediaPlayer();
                }
            };
            mHandler.postDelayed(setMediaPlayerRunnable, delay);
        }

        @Override
        public void onSurfaceAvailable() {
        }

        // Forwards each skin-texture callback to the overridable hook, which VideoAndViewMerger
        // uses to start its recorder.
        @Override
        public void onSetSkinTexture() {
            setSkinTexture();
        }

        // The player renders into this surface, so it is released when the surface goes away.
        @Override
        public void onSurfaceDestroyed() {
            unsetMediaPlayer();
        }
    };

    ///////////////
    // Destroyer //
    ///////////////

    public void stopVideo(){
        // Cleared before the playing check, so playVideo is allowed again even when nothing plays.
        // Pending setup is cancelled and the view is removed in any case; the player is not released here.
        mIsPostPlaying = false;
        mHandler.removeCallbacksAndMessages(null);

        if(!isVideoPlaying()){
            removeGLSurfaceView();
            return;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

        removeGLSurfaceView();
    }

    public void unsetMediaPlayer(){
        // Nulling after release makes isVideoPlaying false and lets setMediaPlayer build a fresh
        // player.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
