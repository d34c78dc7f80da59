/*
 * Builds shareable images, GIFs and videos through three helpers (ShareImage, ShareImageGIF,
 * ShareVideo) and passes the result to the system share flow. The constructor creates each helper
 * with the single callback mIShareCreator and sets its size values. Each public share call returns
 * at once while the processing flag in extrasShare is set; otherwise it sets the flag and starts
 * its helper. The callback clears the flag on completion, failure or stop, reports progress to the
 * optional AsyncTaskListener, and on success updates the media database and sends the file through
 * share(). setContainerRatio stores the video layout sizes, which stay zero until it runs, so it
 * should precede initVideoView and onRatioChange.
 */
package mobi.cylerix.photoweather.tools.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mobi.cylerix.camera.model.ResolutionModel;
import mobi.cylerix.commonandroid.manager.MyLocationManagerProvider;
import mobi.cylerix.commonandroid.tools.ExifTool;
import mobi.cylerix.commonjava.math.Rectangle;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.OverBitmapToShareProvider;
import mobi.cylerix.photoweather.data.repository.UnderBitmapToShareProvider;
import mobi.cylerix.photoweather.model.FileTypes;
import mobi.cylerix.photoweather.model.Files;
import mobi.cylerix.photoweather.presentation.ui.listeners.AsyncTaskListener;
import mobi.cylerix.photoweather.tools.share.extras.ExtrasShare;
import mobi.cylerix.photoweather.util.ExternalStorage;
import mobi.cylerix.photoweather.util.SharingFiles;
import mobi.cylerix.photoweather.util.Text;
import mobi.cylerix.photoweather.viewpager.AspectRatio;

public class ShareManager extends ShareManagerBase implements Serializable {

    private final static String TAG = "ShareManager";
    /**
     * Size values handed to the helpers in the constructor: a limit for ShareImage, plus default
     * and HD sizes for the GIF output of ShareVideo and for ShareImageGIF.
     */
    private final int LIMIT_SIZE_PICTURE = 800;
    private final int DEFAULT_SIZE_VIDEO_GIF = 320;
    private final int HD_SIZE_VIDEO_GIF = 800;
    private final int DEFAULT_SIZE_IMAGE_GIF = 320;
    private final int HD_SIZE_IMAGE_GIF = 640;
    /**
     * Optional listener; every callback checks it for null, so sharing still runs without one.
     */
    private AsyncTaskListener asyncTaskListener;
    private Context context;

    private ShareImage mShareImage;
    private ShareVideo mShareVideo;
    private ShareImageGIF mShareImageGIF;

    private Files mFiles;

    private Activity mActivity;

    /**
     * The fitted video container size and the ratio container size, written by setContainerRatio
     * and read by initVideoView and onRatioChange.
     */
    private int mVideoContainerWidth;
    private int mVideoContainerHeight;
    private int mRatioContainerWidth;
    private int mRatioContainerHeight;
    /**
     * Image and overlay sources set through their setters and passed to a helper when a share
     * starts; they stay null if their setters were not called.
     */
    private UnderBitmapToShareProvider mImageProvider;
    private OverBitmapToShareProvider mSkinProvider;

    /**
     * Single callback shared by all three helpers. The constructor creates the helpers only after
     * context and extrasShare are set, so the fields this callback reads are assigned before it is
     * handed out.
     */
    private IShareCreator mIShareCreator = new IShareCreator() {

        @Override
        public void onStart() {
            if (asyncTaskListener != null) {
                Map<String, Object> parameters = new HashMap<String, Object>();
                // The listener reads these values under the keys title and message.
                parameters.put("title", context.getString(R.string.sharing_in_process));
                parameters.put("message", context.getString(R.string.preparing_photo));
                asyncTaskListener.onPreExecute(parameters);
            }
        }

        @Override
        public void onProcessStageStep(String stageName) {

        }

        @Override
        public void onProcess(String message) {
            if (asyncTaskListener != null) {
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("message", message);
                asyncTaskListener.onProgress(parameters);
            }
        }

        @Override
        public void onCreated(int shareType, String path) {
            // Only share type 0 gets EXIF data: the current time and, when the settings allow it,
            // the last known location.
            if (shareType == 0) {
                ExifTool exifTool = new ExifTool();

                try {
                    ExifTool.Editor mEditor = exifTool.edit(path);
                    mEditor.setDateTime(new Date());
                    // context holds the application context, so this check decides whether
                    // settings are read at all; otherwise only the date is written.
                    if (context instanceof WeatherShotApplication) {

                        if (((WeatherShotApplication) context).getSettings().isSaveLocation()) {
                            Location mLocation = ((MyLocationManagerProvider) context.getApplicationContext())
                                    .getMyLocationManager()
                                    .getLastKnowLocation();
                            mEditor.setLocation(mLocation);
                        }
                    }
                    // Edits take effect only after apply; an IOException from edit or apply is
                    // printed, and the file is still registered and shared.
                    mEditor.apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The media database is updated and the flag cleared before sharing, so a new share
            // can start even when share() returns early.
            ExternalStorage.updateFileInDataBase(context, new File(path));
            extrasShare.setIsShareProcessing(false);
            if (asyncTaskListener != null) {
                asyncTaskListener.onPostExecute(null);
            }
            // MIME type of the share intent, chosen by share type
            String mimeType = "/*";
            switch (shareType) {
                case 0: {
                    mimeType = "image/*";
                }
                break;
                case 1: {
                    mimeType = "image/*";
                }
                break;
                case 2: {
                    mimeType = "image/*";
                }
                break;
                case 3: {
                    mimeType = "video/*";
                }
                break;
            }
            // share() does nothing if the fragment is gone or the file does not exist.
            share(mimeType, path);
        }

        @Override
        public void onFailure(String filePath, Exception mException) {
            extrasShare.setIsShareProcessing(false);

            if (asyncTaskListener != null) {
                Map<String, Object> parameters = new HashMap<String, Object>();
                // The failed file path, not the exception text, is sent under message.
                parameters.put("message", filePath);
                asyncTaskListener.onError(parameters);
            }
        }

        @Override
        public void onStop() {
            // A stop reaches the listener as an error that carries the share_on_stop text.
            extrasShare.setIsShareProcessing(false);

            if (asyncTaskListener != null) {
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("message", context.getString(R.string.share_on_stop));
                asyncTaskListener.onError(parameters);
            }
        }
    };

    private ExtrasShare extrasShare;

    /**
     * Needs an activity whose intent carries the share extras; the base class stores the fragment,
     * which share() uses later.
     */
    public ShareManager(Activity activity, Fragment fragment) {
        super(activity, fragment);

        mActivity = activity;

        context = activity.getApplicationContext();

        // extrasShare wraps the launching intent and holds the processing flag that guards every
        // share start.
        extrasShare = new ExtrasShare(activity.getIntent());

        mFiles = new Files();
        if (mShareImage == null) {
            mShareImage = new ShareImage(activity, mIShareCreator);
        }
        if (mShareVideo == null) {
            mShareVideo = new ShareVideo(activity, mIShareCreator);
        }
        if (mShareImageGIF == null) {
            mShareImageGIF = new ShareImageGIF(activity, mIShareCreator);
        }

        mShareImage.setSizeLimit(LIMIT_SIZE_PICTURE);
        mShareVideo.setDefaultSize(DEFAULT_SIZE_VIDEO_GIF);
        mShareVideo.setHDSize(HD_SIZE_VIDEO_GIF);
        mShareImageGIF.setDefaultSize(DEFAULT_SIZE_IMAGE_GIF);
        mShareImageGIF.setHDSize(HD_SIZE_IMAGE_GIF);

        // The encoder maximum size comes from intent extras and falls back to 720 wide by 1280
        // high when they are absent.
        int encoderWidthMax = activity.getIntent().getIntExtra(context.getString(R.string.video_encoder_width_max), 720);
        int encoderHeightMax = activity.getIntent().getIntExtra(context.getString(R.string.video_encoder_height_max), 1280);
        mShareVideo.setEncoderSizesMax(encoderWidthMax, encoderHeightMax);
    }

    /**
     * Returns the container's current laid-out size; a View measures 0 before its first layout
     * pass, which gives a 0 by 0 model.
     */
    private ResolutionModel getVisibleRectangle(final ViewGroup outerContainer) {
        return new ResolutionModel(outerContainer.getWidth(), outerContainer.getHeight());
    }

    /**
     * Passes the sizes stored by setContainerRatio; before that call they are all 0.
     */
    public void initVideoView(final ViewGroup shareVideoContainer, final ViewGroup takePhotoButton) {
        if (mShareVideo != null) {
            mShareVideo.initVideoView(
                    mVideoContainerWidth,
                    mVideoContainerHeight,
                    mRatioContainerWidth,
                    mRatioContainerHeight,
                    shareVideoContainer,
                    takePhotoButton,
                    takePhotoButton);
        }
    }

    public boolean isProcessing() {
        // Also false when extrasShare is null.
        return extrasShare != null && extrasShare.getIsShareProcessing();
    }

    public boolean isVideoPlaying() {
        return mShareVideo == null ? false : mShareVideo.isVideoPlaying();
    }

    public void onRatioChange() {
        if (mShareVideo != null) {
            mShareVideo.onRatioChange(mVideoContainerWidth, mVideoContainerHeight, mRatioContainerWidth, mRatioContainerHeight);
        }
    }

    public void playVideo() {
        if (mShareVideo != null)
            mShareVideo.playVideo();
    }

    public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
    }

    public void setBackgroundColor(int color) {
        if (mShareVideo != null)
            mShareVideo.setBackgroundColor(color);
    }

    /**
     * Fits a rectangle of the chosen shape inside the parent and stores the result as the video
     * container size. In landscape the parent's width and height are swapped and the ratio moves
     * to the height side, so a 1920 by 1080 parent becomes a 1080 by 1920 target and the shape
     * becomes 1 by the ratio value.
     */
    public void setContainerRatio(final View ratioContainer, final AspectRatio aspectRatio) {
        View parent = (View) ratioContainer.getParent();
        float widthRatio, heightRatio, parentHeight, parentWidth;
        Rectangle rectangle;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthRatio = 1f;
            heightRatio = aspectRatio.getDimensionRatioValue();
            parentWidth = parent.getHeight();
            parentHeight = parent.getWidth();
        } else {
            widthRatio = aspectRatio.getDimensionRatioValue();
            heightRatio = 1f;
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }

        Rectangle parentRectangle = new Rectangle(0, 0, parentWidth, parentHeight);

        rectangle = new Rectangle(0, 0, widthRatio, heightRatio).fitInside(parentRectangle);

        // The int casts drop any fractions.
        mVideoContainerWidth = (int) rectangle.width;
        mVideoContainerHeight = (int) rectangle.height;

        // The ratio container's own current size is stored separately from the fitted size.
        mRatioContainerWidth = ratioContainer.getWidth();
        mRatioContainerHeight = ratioContainer.getHeight();

        if (mShareVideo != null) {
            // The helper receives the height ratio first, then the width ratio.
            mShareVideo.setContainerRatio(heightRatio, widthRatio);
        }

    }

    /**
     * share() needs this fragment to be attached; a null or detached fragment makes it skip
     * sending the file.
     */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setOverBitmapToShareProvider(OverBitmapToShareProvider provider) {
        mSkinProvider = provider;
    }

    @Override
    public void setShareDescription(String shareDescription) {
        mShareDescription = shareDescription;
    }

    public void setUnderBitmapToShareProvider(UnderBitmapToShareProvider provider) {
        mImageProvider = provider;
    }

    public void setVideoPathIn(String pathIn) {
        if (mShareVideo != null)
            mShareVideo.setPathIn(pathIn);
    }

    /**
     * Sends the file through SharingFiles with the fragment's context and the share description,
     * which may be null. It returns silently when the fragment is null, not added or detached,
     * when the path is null, or when the file is missing; any Throwable is printed instead of
     * thrown.
     */
    protected void share(String type, String filePath) {

        if (mFragment == null || mFragment.isAdded() == false || mFragment.isDetached()
                || filePath == null) {
            return;
        }

        try {
            File file = new File(filePath);
            if (file.exists()) {
                Context mmContext = mFragment.getContext();
                if (mmContext != null) {
                    SharingFiles.INSTANCE.share(mmContext, type, file.getPath(), mShareDescription);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void shareImage(final ViewGroup background, final int outputSize) {

        // Every early return happens before the flag is set, so a rejected call leaves sharing
        // available.
        if (extrasShare.getIsShareProcessing()) {
            return;
        }

        Intent intent = mActivity.getIntent();
        if (intent == null) {
            return;
        }

        // Either extra is enough; when both are present the Uri wins, and the path is only
        // checked, not passed.
        String shareImagePath = intent.getStringExtra(context.getString(R.string.image_path));
        Uri shareImageUri = intent.getParcelableExtra(context.getString(R.string.image_uri));

        if (Text.isEmpty(shareImagePath) && shareImageUri == null) {
            return;
        }

        extrasShare.setIsShareProcessing(true);

        // init runs before either share call, with the background's current size and the providers
        // set earlier.
        mShareImage.init(getVisibleRectangle(background), mSkinProvider, mImageProvider, outputSize);

        if (shareImageUri != null) {
            mShareImage.share(shareImageUri);
        } else {
            mShareImage.share();
        }
    }

    /**
     * Unlike shareImage, this reads no intent extras; the GIF goes to the shared GIF file and its
     * frames go to the GIF_FRAME directory.
     */
    public void shareImageGIF(final ViewGroup background, final int outputSize) {

        if (extrasShare.getIsShareProcessing()) {
            return;
        }
        extrasShare.setIsShareProcessing(true);
        mShareImageGIF.setPathOut(Files.getGifFile().getPath());
        mShareImageGIF.setFramesDirectory(mFiles.getDirectory(FileTypes.GIF_FRAME).getPath());

        ResolutionModel visibleRectangle = getVisibleRectangle(background);
        Rectangle backgroundBounds = new Rectangle(0, 0, visibleRectangle.getWidth(), visibleRectangle.getHeight());

        mShareImageGIF.start(mImageProvider, mSkinProvider, backgroundBounds, outputSize);
    }

    /**
     * Merges the video with the overlay from mSkinProvider in mode 3; unlike shareVideoGIF, it
     * sets no output paths here.
     */
    public void shareVideo(final ViewGroup videoBackground) {
        if (extrasShare.getIsShareProcessing()) {
            return;
        }

        extrasShare.setIsShareProcessing(true);
        BitmapReceiveAdapter mBitmapReceiveAdapter = new BitmapReceiveAdapter(mSkinProvider);
        mShareVideo.setShareVideoAdapter(mBitmapReceiveAdapter);
        // The application is cast to MyLocationManagerProvider to read the last known location.
        Location mLocation = ((MyLocationManagerProvider) context.getApplicationContext()).getMyLocationManager()
                .getLastKnowLocation();
        mShareVideo.mergeVideoAndView(
                3,
                mLocation,
                videoBackground);
    }

    /**
     * Same flow as shareVideo, but it uses mode 2 and sets both a video and a GIF output path
     * before merging.
     */
    public void shareVideoGIF(final ViewGroup videoBackground) {

        if (extrasShare.getIsShareProcessing()) {
            return;
        }

        extrasShare.setIsShareProcessing(true);

        BitmapReceiveAdapter mBitmapReceiveAdapter =
                new BitmapReceiveAdapter(mSkinProvider);

        mShareVideo.setShareVideoAdapter(mBitmapReceiveAdapter);
        mShareVideo.setPathOut(Files.getVideoFile().getPath());
        mShareVideo.setPathOutGIF(Files.getGifFile().getPath());
        Location mLocation = ((MyLocationManagerProvider) context.getApplicationContext()).getMyLocationManager()
                .getLastKnowLocation();
        mShareVideo.mergeVideoAndView(
                2,
                mLocation,
                videoBackground);
    }

    /**
     * Only delegates to the video helper; this method itself does not clear the processing flag.
     */
    public void stopMergeVideoAndView() {
        if (mShareVideo != null) {
            mShareVideo.stopMergeVideoAndView();
        }
    }

    public void stopShare() {

    }

    public void stopVideo() {
        if (mShareVideo != null) {
            mShareVideo.stopVideo();
        }
    }
}
