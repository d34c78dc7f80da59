/*
 * Drives the share preview and export of a recorded video with a skin layer drawn over it.
 * initVideoView stores the container sizes and views and starts an SVG animation check, and that
 * check's callback runs initVideo, which builds a VideoPlayer and a VideoAndViewMerger for the
 * recorded file. mergeVideoAndView serves as a start/cancel toggle, and when merging ends, share
 * type 2 hands the merged file to GIFFromVideoCreator while share type 3 delivers the merged video
 * directly. Every outcome resumes preview playback and reports to mIShareCreator, if set, in that
 * order.
 */
package mobi.cylerix.photoweather.tools.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.view.ViewGroup;

import java.io.File;

import mobi.cylerix.cameraGL.model.BackgroundColor;
import mobi.cylerix.cameraGL.tools.ResolutionFloat;
import mobi.cylerix.cameraGL.views.IBitmapReceiveAdapter;
import mobi.cylerix.cameraGL.views.IVideoAndViewMerger;
import mobi.cylerix.cameraGL.views.VideoAndViewMerger;
import mobi.cylerix.cameraGL.views.VideoPlayer;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.tools.share.tools.AnimatedViewsChecker;
import mobi.cylerix.photoweather.tools.share.tools.IAnimatedViewsChecker;
import mobi.cylerix.photoweather.util.Console;
import mobi.cylerix.photoweather.util.Text;

public class ShareVideo extends ShareBase {
    private AnimatedViewsChecker mAnimatedViewsChecker;
    private BackgroundColor mBackgroundColor;
    private int mContainerHeight;
    private ResolutionFloat mContainerRatio;
    private int mContainerWidth;
    private ViewGroup mCurrentSkin;
    private int mDefaultSize;
    private GIFFromVideoCreator mGIFFromVideoCreator;
    private int mHDSize;
    private IBitmapReceiveAdapter mIBitmapReceiveAdapter;
    private String mPathOut;
    private String mPathOutGIF;
    private int mRatioContainerHeight;
    private int mRatioContainerWidth;
    private ViewGroup mSkinPreviewLayer;
    private VideoAndViewMerger mVideoAndViewMerger;
    private int mVideoEncoderHeightMax;
    private int mVideoEncoderWidthMax;
    private VideoPlayer mVideoPlayer;
    private ViewGroup mVideoPreview;
    /**
     * Called once the skin's SVGs have been checked, so the player and merger are only built after
     * initVideoView has stored sizes and views.
     */
    private IAnimatedViewsChecker mIAnimatedViewsChecker = new IAnimatedViewsChecker() {
        @Override
        public void afterSVGsCheck(boolean hasAnimation, int animationPresenterId) {
            ShareVideo.this.initVideo();
        }
    };
    private IVideoAndViewMerger mIVideoAndViewMerger = new IVideoAndViewMerger() {
        @Override
        public void onBreak() {
            ShareVideo.this.playVideo();
            if (ShareVideo.this.mIShareCreator != null) {
                ShareVideo.this.mIShareCreator.onStop();
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onFinishAll(String appliedVideoPathIn) {
            switch (ShareVideo.this.mShareType) {
                case 2:
                    // A fresh creator per export; mergeVideoAndView and stopMergeVideoAndView use
                    // this field to cancel a running conversion.
                    ShareVideo.this.mGIFFromVideoCreator = new GIFFromVideoCreator(ShareVideo.this.mContext, ShareVideo.this.mIShareCreatorGIFVideo);
                    // Zero means the setter was never called, so the creator keeps its own size.
                    if (ShareVideo.this.mHDSize != 0) {
                        ShareVideo.this.mGIFFromVideoCreator.setHDSize(ShareVideo.this.mHDSize);
                    }
                    if (ShareVideo.this.mDefaultSize != 0) {
                        ShareVideo.this.mGIFFromVideoCreator.setDefaultSize(ShareVideo.this.mDefaultSize);
                    }
                    ShareVideo.this.mGIFFromVideoCreator.start(appliedVideoPathIn, ShareVideo.this.mPathOutGIF, ShareVideo.this.isHD());
                    return;
                case 3:
                    // Playback resumes before the listener is told, so a listener that stops
                    // playback still ends with it stopped.
                    ShareVideo.this.playVideo();
                    if (ShareVideo.this.mIShareCreator != null) {
                        ShareVideo.this.mIShareCreator.onCreated(ShareVideo.this.mShareType, appliedVideoPathIn);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Relays GIF conversion events to mIShareCreator, and each terminal event (created, failure,
     * stop) restarts the preview first.
     */
    private IShareCreatorGIFVideo mIShareCreatorGIFVideo = new IShareCreatorGIFVideo() {
        @Override
        public void onStart() {
            if (ShareVideo.this.mIShareCreator != null) {
                ShareVideo.this.mIShareCreator.onProcess(ShareVideo.this.mStringConvertVideoToGIF);
            }
        }

        @Override
        public void onProgressPrepareAGIF(int progress) {
            // Progress is shown as a stage step, e.g. 42 gives "GIF: 42 %".
            ShareVideo.this.onProcessStageStep("GIF: " + progress + " %");
        }

        @Override
        public void onCreated(String pathGIFOut) {
            ShareVideo.this.playVideo();
            if (ShareVideo.this.mIShareCreator != null) {
                ShareVideo.this.mIShareCreator.onCreated(ShareVideo.this.mShareType, pathGIFOut);
            }
        }

        @Override
        public void onFailure(String message, Exception e) {
            ShareVideo.this.playVideo();
            if (ShareVideo.this.mIShareCreator != null) {
                ShareVideo.this.mIShareCreator.onFailure(message, e);
            }
        }

        @Override
        public void onStop() {
            ShareVideo.this.playVideo();
            if (ShareVideo.this.mIShareCreator != null) {
                ShareVideo.this.mIShareCreator.onStop();
            }
        }
    };
    /**
     * Instance initializers run after the super constructor, so they see the mContext assigned
     * there.
     */
    private String mStringMergeSkinVideo = this.mContext.getString(R.string.share_merge_video_with_skin);
    private String mStringConvertVideoToGIF = this.mContext.getString(R.string.share_convert_video_to_gif);

    public ShareVideo(Activity activity, IShareCreator iShareCreator) {
        super(activity, iShareCreator);
    }

    private Intent getIntent() {
        return this.mActivity.getIntent();
    }

    /**
     * Reads the recorded file path that setPathIn stored in the activity's intent; returns "" when
     * the intent or extra is missing or the file no longer exists on disk.
     */
    private String getPathIn() {
        if (getIntent() == null) {
            return "";
        }
        String lastRecordPath = this.mActivity.getIntent().getStringExtra(this.mContext.getString(R.string.last_record_path));
        if (lastRecordPath == null) {
            return "";
        }
        File file = new File(lastRecordPath);
        return file != null && file.exists() ? file.getPath() : "";
    }

    /**
     * Rebuilds the preview and merger for the current input, and does nothing when there is no
     * input file.
     */
    private void initVideo() {
        String pathIn = getPathIn();
        if (Text.isEmpty(pathIn)) {
            Console.info(getClass(), "VIDEO: videoFilePath is Empty");
            return;
        }
        // Releases the old player's media player before replacing it, so a repeat call leaves no
        // second player running.
        if (this.mVideoPlayer != null) {
            this.mVideoPlayer.stopVideo();
            this.mVideoPlayer.unsetMediaPlayer();
            this.mVideoPlayer = null;
        }
        this.mVideoPlayer = new VideoPlayer(this.mActivity, this.mVideoPreview, this.mContainerWidth, this.mContainerHeight, this.mRatioContainerWidth, this.mRatioContainerHeight, this.mVideoEncoderWidthMax, this.mVideoEncoderHeightMax);
        this.mVideoPlayer.setBackgroundColor(this.mBackgroundColor);
        this.mVideoPlayer.setPathIn(pathIn);
        // The player is always created before the merger here, so whenever mVideoAndViewMerger is
        // non-null, mVideoPlayer is also non-null, which mergeVideoAndView depends on.
        playVideo();
        if (this.mVideoAndViewMerger != null) {
            this.mVideoAndViewMerger.onDeInit();
            this.mVideoAndViewMerger = null;
        }
        this.mVideoAndViewMerger = new VideoAndViewMerger(this.mActivity, this.mVideoPreview, this.mContainerWidth, this.mContainerHeight, this.mRatioContainerWidth, this.mRatioContainerHeight, this.mSkinPreviewLayer, this.mIVideoAndViewMerger, this.mVideoEncoderWidthMax, this.mVideoEncoderHeightMax);
    }

    /**
     * False unless both initVideoView has run and a current skin was given; the check itself is
     * made on the passed layer.
     */
    private boolean isAnimatedSkin(ViewGroup skinPreviewLayer) {
        return this.mAnimatedViewsChecker != null && this.mCurrentSkin != null && this.mAnimatedViewsChecker.isAnimatedSkin(skinPreviewLayer);
    }

    /**
     * Returns true only when a conversion was actually running and has been stopped.
     */
    private boolean stopGIFProcessing() {
        if (this.mGIFFromVideoCreator != null && this.mGIFFromVideoCreator.isProcessing()) {
            this.mGIFFromVideoCreator.stop();
            return true;
        }
        return false;
    }

    /**
     * Must run before anything else; it sets the sizes and views initVideo reads, and initVideo is
     * reached only through the checker's callback.
     */
    public void initVideoView(int containerWidth, int containerHeight, int ratioContainerWidth, int ratioContainerHeight, ViewGroup video, ViewGroup skin, ViewGroup currentSkin) {
        this.mContainerWidth = containerWidth;
        this.mContainerHeight = containerHeight;
        this.mRatioContainerWidth = ratioContainerWidth;
        this.mRatioContainerHeight = ratioContainerHeight;
        this.mVideoPreview = video;
        this.mSkinPreviewLayer = skin;
        this.mCurrentSkin = currentSkin;
        this.mAnimatedViewsChecker = new AnimatedViewsChecker(this.mContext, this.mIAnimatedViewsChecker);
        this.mAnimatedViewsChecker.checkSVGs(this.mCurrentSkin);
    }

    public boolean isVideoPlaying() {
        if (this.mVideoPlayer == null) {
            return false;
        }
        return this.mVideoPlayer.isVideoPlaying();
    }

    /**
     * Toggle: a second call while merging cancels it (reported through onBreak), and a call while
     * a GIF is being made stops that conversion and reports onStop; only an idle state starts a
     * new merge.
     */
    public void mergeVideoAndView(int shareType, Location location, ViewGroup skinPreviewLayer) {
        if (this.mVideoAndViewMerger == null) {
            return;
        }
        if (this.mVideoAndViewMerger.isInitiated()) {
            this.mVideoAndViewMerger.breakMerging();
            return;
        }
        if (stopGIFProcessing()) {
            if (this.mIShareCreator != null) {
                this.mIShareCreator.onStop();
            }
            return;
        }
        // Preview playback is stopped for the merge and restarted by whichever callback ends it.
        if (this.mVideoPlayer != null) {
            this.mVideoPlayer.stopVideo();
        }
        if (!this.mVideoAndViewMerger.isInitiated()) {
            if (this.mIShareCreator != null) {
                this.mIShareCreator.onStart();
            }
            onProcessStage(this.mStringMergeSkinVideo);
        }
        // The player's ratio sizes are read here, and they exist because a non-null merger implies
        // initVideo built the player.
        this.mVideoAndViewMerger.onInit(getPathIn(), this.mPathOut, isAnimatedSkin(skinPreviewLayer), location, getContainerRatio(), this.mIBitmapReceiveAdapter, this.mVideoPlayer.getRatioContainerWidth(), this.mVideoPlayer.getRatioContainerHeight());
        // Remembered for onFinishAll, which decides between GIF conversion and direct delivery.
        this.mShareType = shareType;
    }

    /**
     * Keeps the stored sizes current so the next initVideo uses them, and resizes a live player at
     * once.
     */
    public void onRatioChange(int containerWidth, int containerHeight, int ratioContainerWidth, int ratioContainerHeight) {
        this.mContainerWidth = containerWidth;
        this.mContainerHeight = containerHeight;
        this.mRatioContainerWidth = ratioContainerWidth;
        this.mRatioContainerHeight = ratioContainerHeight;
        if (this.mVideoPlayer != null) {
            this.mVideoPlayer.onRatioChange(this.mContainerWidth, this.mContainerHeight, this.mRatioContainerWidth, this.mRatioContainerHeight, getContainerRatio());
        }
    }

    public void playVideo() {
        if (this.mVideoPlayer != null) {
            this.mVideoPlayer.playVideo(getContainerRatio());
        }
    }

    /**
     * Splits an ARGB int into channels, e.g. 0x80FF0000 becomes red 255, green 0, blue 0, alpha
     * 128.
     */
    public void setBackgroundColor(int color) {
        this.mBackgroundColor = new BackgroundColor(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
    }

    public void setContainerRatio(float width, float height) {
        this.mContainerRatio = new ResolutionFloat(width, height);
    }

    public void setDefaultSize(int defaultSize) {
        this.mDefaultSize = defaultSize;
    }

    public void setEncoderSizesMax(int widthMax, int heightMax) {
        this.mVideoEncoderWidthMax = widthMax;
        this.mVideoEncoderHeightMax = heightMax;
    }

    public void setHDSize(int HDSize) {
        this.mHDSize = HDSize;
    }

    /**
     * Stored in the activity's intent under the same key getPathIn reads, so the path lasts as
     * long as that intent.
     */
    public void setPathIn(String pathIn) {
        this.mActivity.getIntent().putExtra(this.mContext.getString(R.string.last_record_path), pathIn);
    }

    public void setPathOut(String pathOut) {
        this.mPathOut = pathOut;
    }

    public void setPathOutGIF(String pathGIFOut) {
        this.mPathOutGIF = pathGIFOut;
    }

    public void setShareVideoAdapter(BitmapReceiveAdapter iBitmapReceiveAdapter) {
        this.mIBitmapReceiveAdapter = iBitmapReceiveAdapter;
    }

    /**
     * Cancels both stages, the merge and any GIF conversion, without any creator callback from
     * this method.
     */
    public void stopMergeVideoAndView() {
        if (this.mVideoAndViewMerger != null) {
            this.mVideoAndViewMerger.onDeInit();
        }
        stopGIFProcessing();
    }

    /**
     * Leaves playback alone while a merge is running.
     */
    public void stopVideo() {
        if (this.mVideoAndViewMerger == null || !this.mVideoAndViewMerger.isInitiated()) {
            if (this.mVideoPlayer != null) {
                this.mVideoPlayer.stopVideo();
            }
        }
    }

    private ResolutionFloat getContainerRatio() {
        return this.mContainerRatio;
    }
}
