/*
 * Plays a video file into an OpenGL surface view that it adds to a container ViewGroup, and sizes
 * both a screen viewport and an encoder output resolution from the container dimensions. playVideo
 * checks the path, tears down any earlier player and view, then posts work to the main-thread
 * handler that reads the video's size and duration and adds a new VideoGLSurfaceView. When that
 * view reports its Surface through the renderer callback, a delayed runnable builds and prepares
 * the MediaPlayer on it. mHandler, mSurface, mMediaPlayer and mIsPostPlaying are shared across
 * these steps, and stopVideo cancels pending posts. Subclasses hook in through onSetPath,
 * onStartPlaying, setSkinTexture and playVideoForMerger.
 */
package mobi.cylerix.cameraGL.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;
import mobi.cylerix.cameraGL.tools.ResolutionFloat;
import mobi.cylerix.cameraGL.tools.Text;
import mobi.cylerix.cameraGL.tools.VideoDataExtractor;
import mobi.cylerix.cameraGL.video.common.VideoGLSurfaceView;
import mobi.cylerix.cameraGL.video.interfaces.IVideoSurfaceRenderer;

public class VideoPlayerOld {

    private int mContainerWidth, mContainerHeight, mRatioContainerWidth, mRatioContainerHeight;
    private boolean mIsCameraRatioYLessX;
    private boolean mIsFromGallery;
    private Context mContext;
    protected Resolution mResolutionVideoOriginal;
    private MediaPlayer mMediaPlayer;
    protected String mPathIn;
    protected VideoGLSurfaceView mVideoGLSurfaceView;
    private ViewGroup mVideoView;
    private boolean mIsLooper;
    /**
     * Target encoder size: it starts as the file's size with the long side as height, and
     * setEncoderResolution then overwrites it in place.
     */
    protected ResolutionFloat mResolutionVideo;
    /**
     * Encoder aspect ratio as a width:height pair. setEncoderResolution reads it, so it must be
     * set before that method runs.
     */
    private ResolutionFloat mEncoderRatioReverted;
    protected float mVideoDurationInSeconds;
    private boolean mIsFullScreen, mIsHorizontally;
    /**
     * mIsPostPlaying blocks repeat playVideo calls from the moment setup is posted, and only
     * stopVideo clears it. mIsPlayForRecording decides whether setViewPortAndScale also applies a
     * scale.
     */
    private boolean mIsPostPlaying, mIsPlayForRecording;
    private Surface mSurface;
    /**
     * Bound to the main looper, so setup and player creation run on the UI thread. stopVideo
     * clears every pending callback on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Links the GL view's lifecycle to the player: the player is released when the surface is
     * destroyed, and rebuilt once a new surface is handed over.
     */
    private IVideoSurfaceRenderer mIVideoSurfaceRenderer = new IVideoSurfaceRenderer() {

        @Override
        public void onSetSkinTexture() {
            setSkinTexture();
        }

        @Override
        public void onSurfaceAvailable() {
        }

        @Override
        public void onSurfaceDestroyed() {
            unsetMediaPlayer();
        }

        @Override
        public void onSurfaceSet(Surface surface, int delay) {

            // Stored in a field because setMediaPlayer takes no arguments, and the looping
            // completion handler reuses this same surface.
            mSurface = surface;
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    setMediaPlayer();
                }
            };

            mHandler.postDelayed(r, delay);
        }
    };

    public VideoPlayerOld(Context context, ViewGroup videoView, int containerWidth, int containerHeight, int ratioContainerWidth, int ratioContainerHeight, boolean isCameraRatioYLessX) {
        mContext = context;
        mVideoView = videoView;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mRatioContainerWidth = ratioContainerWidth;
        mRatioContainerHeight = ratioContainerHeight;
        mIsCameraRatioYLessX = isCameraRatioYLessX;
        setIsLoooper(true);
    }

    /**
     * Forces portrait order, with width no larger than height. For example, 1920x1080 becomes
     * 1080x1920, and 1080x1920 stays as it is.
     */
    private void exchangeVideoResolution() {

        ResolutionFloat res = mResolutionVideo;
        mResolutionVideo = mResolutionVideo.getWidth() > mResolutionVideo.getHeight()
                ? new ResolutionFloat(mResolutionVideo.getHeight(), mResolutionVideo.getWidth())
                : res;
    }

    /**
     * On KitKat and later, this reflectively creates a SubtitleController whose handler is a
     * main-looper Handler and attaches it with setSubtitleAnchor. Any failure is logged, and a
     * usable plain player is still returned.
     */
    private MediaPlayer getMediaPlayer(Context context) {

        MediaPlayer mp = new MediaPlayer();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            return mp;
        }

        try {

            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

            Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

            Object subtitleInstance = constructor.newInstance(context, null, null);

            Field handlerField = cSubtitleController.getDeclaredField("mHandler");

            handlerField.setAccessible(true);
            Handler handler = new Handler(Looper.getMainLooper());

            try {

                handlerField.set(subtitleInstance, handler);
            }

            catch (IllegalAccessException e) {

                return mp;
            }

            finally {

                handlerField.setAccessible(false);
            }

            Method setSubtitleAnchor = mp.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);

            setSubtitleAnchor.invoke(mp, subtitleInstance, null);
        }

        catch (Exception e) {

            Console.exception(getClass(), e);
        }

        return mp;
    }

    /**
     * Returns the table entry nearest to size, and on a tie the later entry wins because of <=.
     * For size 340, 320 and 360 both differ by 20, so the result is 360. It returns 0 only when
     * size is more than 1921 away from every entry, which is why callers check for a value above
     * 0.
     */
    private int getSafeEncoderSize(int size) {

        int safeSize = 0;
        int[] arr = {180, 320, 360, 640, 480, 720, 1080, 1280, 1440, 1920};
        int maxDiff = arr[arr.length-1] + 1;

        for (int testSize : arr) {

            int diff = Math.abs(size - testSize);

            if (diff <= maxDiff) {

                safeSize = testSize;
                maxDiff = diff;
            }
        }

        return safeSize;
    }

    /**
     * In the exception case, the Y component works out to 1, and X is the container-relative width
     * ratio. For a 1280x720 video in a 640x480 container: ratioX=2, ratioY=1.5, scale=0.667,
     * result (1.333, 1). Otherwise one component is 1 and the other is at least 1. For 1920x1080
     * in 720x1280, both ratios are 1.5, giving (1, 1).
     */
    private ResolutionFloat getScale(int videoOriginalWidth, int videoOriginalHeight, float videoContainerWidth, float videoContainerHeight) {

        if (isException()) {

            float videoRatioX = (float) videoOriginalWidth / videoContainerWidth;
            float videoRatioY = (float) videoOriginalHeight / videoContainerHeight;
            float videoScale = videoContainerHeight / (float) videoOriginalHeight;

            return new ResolutionFloat(videoScale * videoRatioX, videoScale * videoRatioY);
        }
        else {

            int videoOriginalLongSide = videoOriginalWidth;
            int videoOriginalShortSide = videoOriginalHeight;

            if (videoOriginalLongSide < videoOriginalShortSide) {

                videoOriginalLongSide = videoOriginalHeight;
                videoOriginalShortSide = videoOriginalWidth;
            }

            float videoRatioX = (float) videoOriginalShortSide / videoContainerWidth;
            float videoRatioY = (float) videoOriginalLongSide / videoContainerHeight;
            float videoScale = videoRatioX > videoRatioY ? videoContainerHeight / (float) videoOriginalLongSide : videoContainerWidth / (float) videoOriginalShortSide;

            return new ResolutionFloat(videoScale * videoRatioX, videoScale * videoRatioY);
        }
    }

    /**
     * Scales the portrait-ordered video to the wider of the two container widths, then grows it
     * further if its height falls short. For a 480x480 video with a ratio container of 1080x1440:
     * the factor is 2.25, fillSide is 1080, which is less than 1440, so the factor becomes 3.0 and
     * the result is 1440x1440.
     */
    private Resolution getViewPortResolution(int videoOriginalWidth, int videoOriginalHeight) {

        int videoWidth;
        int videoHeight;

        if (isException()) {

            videoWidth = videoOriginalWidth;
            videoHeight = videoOriginalHeight;
        }
        else {

            // portrait orientation: the shorter side is the width
            videoWidth = videoOriginalWidth > videoOriginalHeight ? videoOriginalHeight : videoOriginalWidth;
            videoHeight = videoOriginalWidth > videoOriginalHeight ? videoOriginalWidth : videoOriginalHeight;
        }

        // auto fill preview container
        float viewSizeRatio = mContainerWidth > mRatioContainerWidth ?
                (float) mContainerWidth / videoWidth :
                (float) mRatioContainerWidth / videoWidth;

        int newHeight = mContainerWidth > mRatioContainerWidth ?
                mContainerHeight : mRatioContainerHeight;

        int fillSide = (int) (videoHeight * viewSizeRatio);

        if (newHeight > fillSide) {

            viewSizeRatio *= (float) newHeight / fillSide;
        }

        int viewWidth = (int) (videoWidth * viewSizeRatio);
        int viewHeight = (int) (videoHeight * viewSizeRatio);

        return new Resolution(viewWidth, viewHeight);
    }

    /**
     * Negative half of the overflow, which centres the viewport horizontally. For a 1440-wide
     * viewport and a 1080 ratio container, the result is -180.
     */
    private int getViewPortTranslateX(Resolution videoResolution) {

        if (videoResolution.getWidth() > mRatioContainerWidth) {

            return (int) -((videoResolution.getWidth() - mRatioContainerWidth) * 0.5f);
        }
        else {
            return 0;
        }
    }

    private int getViewPortTranslateY(Resolution videoResolution) {

        // Compares against the taller of the two container heights, so only overflow beyond both
        // heights shifts the viewport.
        int ratioContainerHeight = mContainerHeight > mRatioContainerHeight ?
                mContainerHeight : mRatioContainerHeight;

        if (videoResolution.getHeight() > ratioContainerHeight) {

            return -(int) ((videoResolution.getHeight() - ratioContainerHeight) * 0.5f);
        }
        else {
            return 0;
        }
    }

    /**
     * True for a camera ratio whose height is less than its width, as long as the video did not
     * come from the gallery. In that case the code keeps the file's orientation instead of forcing
     * portrait.
     */
    private boolean isException() {

        return mIsCameraRatioYLessX && !mIsFromGallery;
    }

    /**
     * True for an empty path or for anything that is not an existing regular file, such as a
     * directory.
     */
    private boolean isFileNotExist(String path) {

        if (Text.isEmpty(path)) {

            return true;
        }

        File file = new File(path);

        return file == null || !file.isFile() || !file.exists();
    }

    /**
     * mVideoView must be non-null here, because removeView is called without a check, unlike in
     * setGLSurfaceView.
     */
    private void removeGLSurfaceView() {

        if (mVideoGLSurfaceView != null) {

            mVideoGLSurfaceView.onPause();
        }

        mVideoView.removeView(mVideoGLSurfaceView);
    }

    /**
     * The order matters. mResolutionVideo must exist before the swap, and setEncoderResolution
     * reads the swapped width in the 1:1 case.
     */
    private void setDataVideo() {

        VideoDataExtractor videoDataExtractor = new VideoDataExtractor(mPathIn);
        mResolutionVideoOriginal = videoDataExtractor.getResolution();
        mResolutionVideo = new ResolutionFloat(mResolutionVideoOriginal.getWidth(), mResolutionVideoOriginal.getHeight());
        mVideoDurationInSeconds = videoDataExtractor.getDurationInSeconds();
        exchangeVideoResolution();
        setEncoderResolution();
    }

    private void setEncoderResolution() {

        // Starts from the container size, except for 1:1, which uses a square at the video's
        // portrait width.
        float safeWidth = mContainerWidth;
        float safeHeight = mContainerHeight;
        float startWidth = safeWidth;
        float ratioWidth = mEncoderRatioReverted.getWidth();
        float ratioHeight = mEncoderRatioReverted.getHeight();

        if (ratioWidth == 1 && ratioHeight == 1) {

            safeWidth = mResolutionVideo.getWidth();
            safeHeight = mResolutionVideo.getWidth();
        }

        // 3:2 - snap the width to a safe encoder size
        if (ratioWidth == 3 && ratioHeight == 2) {

            // For example, with a 1000x1500 container, the width snaps to 1080 and the height
            // becomes 1500/(1000/1080)=1620, keeping the aspect ratio.
            int maxSafeWidth = getSafeEncoderSize((int) safeWidth);

            if (maxSafeWidth > 0) {

                safeWidth = (float) maxSafeWidth;
                safeHeight /= (startWidth / safeWidth);
            }
        }

        // other ratios - snap the height to a safe encoder size
        else if (ratioWidth == 16 && ratioHeight == 9
                || ratioWidth == 9 && ratioHeight == 16
                && mIsHorizontally
                || ratioWidth == 16 && ratioHeight == 9
                && mIsHorizontally
                || ratioWidth == 4 && ratioHeight == 3
                && mIsHorizontally
                || ratioWidth == 3 && ratioHeight == 4
                && mIsHorizontally
                && isException()
        ) {

            int maxSafeWidth = getSafeEncoderSize((int) safeHeight);

            if (maxSafeWidth > 0) {

                safeWidth /= (safeHeight / (float) maxSafeWidth);
                safeHeight = (float) maxSafeWidth;
            }
        }

        // Small outputs are enlarged by half, so 480x640 becomes 720x960.
        if (safeWidth <= 640 && safeHeight <= 640) {

            safeWidth *= 1.5f;
            safeHeight *= 1.5f;
        }

        // This leaves the height at 720 with the width in proportion. For example, 1920x1080
        // halves to 960x540, then becomes 1280x720.
        if (mIsFullScreen && isException() && mIsHorizontally) {

            safeWidth *= 0.5f;
            safeHeight *= 0.5f;

            int maxSafeWidth = getSafeEncoderSize(720);

            if (maxSafeWidth > 0) {

                safeWidth /= (safeHeight / (float) maxSafeWidth);
                safeHeight = (float) maxSafeWidth;
            }
        }

        mResolutionVideo.setWidth(safeWidth);
        mResolutionVideo.setHeight(safeHeight);
    }

    private void setGLSurfaceView() {

        mVideoGLSurfaceView = new VideoGLSurfaceView(mContext);
        mVideoGLSurfaceView.setIVideoSurfaceRenderer(mIVideoSurfaceRenderer);

        if (mVideoView != null) {
            mVideoView.addView(mVideoGLSurfaceView);
        }
    }

    /**
     * Runs from the delayed surface callback and again after each completion when looping. It
     * requires mSurface and mPathIn to be set.
     */
    private void setMediaPlayer() {

        mMediaPlayer = getMediaPlayer(mContext);
        mMediaPlayer.setSurface(mSurface);

        try {
            mMediaPlayer.setDataSource(mContext, Uri.parse(mPathIn));
            mMediaPlayer.prepare();
        }

        catch (IOException|IllegalStateException e) {

            Console.exception(getClass(), e);
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // The MediaPlayer call this method when it is ready for playback.
            @Override
            public void onPrepared(MediaPlayer player) {

                try {
                    mMediaPlayer.start();
                }

                catch (IllegalStateException e) {

                    Console.exception(getClass(), e);

                    return;
                }

                // The subclass hook runs before the viewport is applied, and only if start
                // succeeded.
                onStartPlaying();
                setViewPortAndScale();
            }
        });

        if (mIsLooper) {

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Looping tears the player down and builds a new one on the same stored
                    // surface, instead of seeking back to the start.
                    unsetMediaPlayer();
                    setMediaPlayer();
                }
            });
        }
    }

    /**
     * Does nothing until a GL view exists. It reads mResolutionVideoOriginal, so setDataVideo must
     * already have run.
     */
    private void setViewPortAndScale() {

        if (mVideoGLSurfaceView != null) {

            Resolution viewPortRec = getViewPortResolution(mResolutionVideoOriginal.getWidth(), mResolutionVideoOriginal.getHeight());
            int translateX = getViewPortTranslateX(viewPortRec);
            int translateY = getViewPortTranslateY(viewPortRec);
            mVideoGLSurfaceView.setViewPort(viewPortRec, translateX, translateY);

            if (mIsPlayForRecording) {

                ResolutionFloat scale = getScale(mResolutionVideoOriginal.getWidth(), mResolutionVideoOriginal.getHeight(), mResolutionVideo.getWidth(), mResolutionVideo.getHeight());
                mVideoGLSurfaceView.setScale(scale);
            }
        }
    }

    public boolean isVideoPlaying () {

        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Recomputes the encoder size and viewport for new dimensions. It needs mResolutionVideo from
     * an earlier play, because setEncoderResolution writes into it.
     */
    public void onRatioChange(int containerWidth, int containerHeight, int ratioContainerWidth, int ratioContainerHeight, ResolutionFloat encoderRatio, boolean isFullScreen ) {

        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mRatioContainerWidth = ratioContainerWidth;
        mRatioContainerHeight = ratioContainerHeight;
        mEncoderRatioReverted = encoderRatio;
        mIsFullScreen = isFullScreen;
        setEncoderResolution();
        setViewPortAndScale();
    }

    protected void onSetPath(String pathIn) {
    }

    protected void onStartPlaying() {
    }

    public void playVideo(ResolutionFloat encoderRatio, boolean isFromGallery, boolean isHorizontally) {

        // Ignored when the file is missing, when a player is already playing, or when an earlier
        // call's setup is still pending.
        if (isFileNotExist(mPathIn) || isVideoPlaying() || mIsPostPlaying) {

            return;
        }

        mIsPostPlaying = true;
        mEncoderRatioReverted = encoderRatio;
        mIsPlayForRecording = false;
        mIsFromGallery = isFromGallery;
        mIsHorizontally = isHorizontally;

        // The old player and view are removed synchronously, while the new data read and view
        // creation wait on the handler. A stopVideo before the post runs cancels the new setup.
        unsetMediaPlayer();
        removeGLSurfaceView();

        Runnable r = new Runnable() {

            @Override
            public void run() {

                setDataVideo();
                setGLSurfaceView();
            }
        };

        mHandler.post(r);
    }

    /**
     * A synchronous variant with no file check and no pending-setup guard. It sets
     * mIsPlayForRecording, so setViewPortAndScale also applies getScale.
     */
    protected void playVideoForMerger(ResolutionFloat encoderRatio, boolean isFromGallery, boolean isHorizontally) {

        if (isVideoPlaying()) {

            return;
        }

        mEncoderRatioReverted = encoderRatio;
        mIsPlayForRecording = true;
        mIsFromGallery = isFromGallery;
        mIsHorizontally = isHorizontally;

        setDataVideo();
        setGLSurfaceView();
    }

    /**
     * Read only when setMediaPlayer installs listeners, so a change takes effect with the next
     * player built.
     */
    public void setIsLoooper(boolean isLoop) {

        mIsLooper = isLoop;
    }

    /**
     * Must be called before playVideo, which otherwise finds no file and returns.
     */
    public void setPathIn(String path) {

        mPathIn = path;
        onSetPath(mPathIn);
    }

    protected void setSkinTexture() {
    }

    public void stopVideo() {

        // Cleared before the playing check, so playVideo can be called again even when nothing was
        // playing. Pending setup is cancelled and the view is removed in any case.
        mIsPostPlaying = false;
        mHandler.removeCallbacksAndMessages(null);

        if (!isVideoPlaying()) {

            removeGLSurfaceView();
            return;
        }

        if (mMediaPlayer != null) {

            // Stopped but not released. Release happens in unsetMediaPlayer, which the
            // surface-destroyed callback and the next playVideo call.
            mMediaPlayer.stop();
        }

        removeGLSurfaceView();
    }

    /**
     * Stops, releases and drops the player, so a later setMediaPlayer always starts with a new
     * one. It does nothing when no player exists.
     */
    public void unsetMediaPlayer () {

        if (mMediaPlayer != null) {

            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
