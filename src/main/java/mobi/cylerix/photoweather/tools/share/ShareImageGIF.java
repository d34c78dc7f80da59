/*
 * Creates GIFs from images by configuring a GIFFromImageCreator and translating its
 * IShareCreatorGIFImage callbacks into calls on the generic IShareCreator listener. start makes a
 * GIF from one frame, with the visible rectangle fitted into the HD or default square.
 * startAnimated makes one from many frames and passes only the size limit and mSVGDuration.
 * isManyFrames decides whether percentage progress is shown, and the receive message switches
 * between the single-frame and many-frames strings.
 */
package mobi.cylerix.photoweather.tools.share;

import android.app.Activity;

import mobi.cylerix.commonjava.math.Rectangle;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.data.repository.OverBitmapToShareProvider;
import mobi.cylerix.photoweather.data.repository.UnderBitmapToShareProvider;

public class ShareImageGIF extends ShareBase {

    /**
     * Side lengths of the square the GIF must fit in, used outside and inside HD mode
     * respectively.
     */
    private int mDefaultSize = 512;
    private boolean isManyFrames;
    private int mGfxFilterId;
    private int mHDSize = 1024;
    /**
     * Never changed in this class and passed unchanged to startAnimated.
     */
    private int mSVGDuration = -1;
    private IShareCreatorGIFImage mIShareCreatorGIFImage = new IShareCreatorGIFImage() {

        @Override
        public void onCreated(String path) {
            if (mIShareCreator != null) {
                mIShareCreator.onCreated(mShareType, path);
            }
        }

        @Override
        public void onFailure(String message, Exception e) {
            if (mIShareCreator != null) {
                mIShareCreator.onFailure(message, e);
            }
        }

        @Override
        public void onProgressPrepareAGIF(int progress) {
            // Percentages are shown only for animated GIFs; a single-frame run shows just the
            // receive and convert messages.
            if (isManyFrames) {
                onProcessStage("GIF: " + progress + " %");
            }
        }

        @Override
        public void onProgressPrepareFrames(int progress) {
            if (isManyFrames) {
                // mStringGIFFrames is assigned only in startAnimated, the only place that sets
                // isManyFrames to true, so this branch sees it set.
                onProcessStage(mStringGIFFrames + ": " + progress + " %");
            }
        }

        @Override
        public void onProgressReceiveFrames() {
            // Both start methods assign this string before starting the creator.
            onProcessStage(mStringReceiveMessage);
        }

        @Override
        public void onStart() {
            if (mIShareCreator != null) {
                mIShareCreator.onProcess(mStringImageToGIF);
            }
        }

        @Override
        public void onStop() {
            if (mIShareCreator != null) {
                mIShareCreator.onStop();
            }
        }
    };
    private String mStringGIFFrames;
    private String mStringImageToGIF;
    private String mStringReceiveMessage;
    private GIFFromImageCreator mGIFFromImageCreator;

    public ShareImageGIF(Activity activity, IShareCreator shareCreator) {
        super(activity, shareCreator);

        mGIFFromImageCreator = new GIFFromImageCreator(mContext, mIShareCreatorGIFImage);
        mShareType = 1;

        // Loaded once here and shown when the creator reports onStart.
        mStringImageToGIF = mContext.getString(R.string.share_convert_image_to_gif);
    }

    private int getSizeLimit() {
        return isHD() ? mHDSize : mDefaultSize;
    }

    public void setDefaultSize(int sizeLimit) {
        mDefaultSize = sizeLimit;
    }

    public void setFramesDirectory(String pathIn) {
        mGIFFromImageCreator.setFramesDirectory(pathIn);
    }

    public void setHDSize(int sizeLimit) {
        mHDSize = sizeLimit;
    }

    public void setPathOut(String pathOut) {
        mGIFFromImageCreator.setPathOut(pathOut);
    }

    public void start(UnderBitmapToShareProvider bitmapToShareImageProvider, OverBitmapToShareProvider weatherSkinImageProvider, Rectangle visibleRect, int gfxFilterId) {
        mGfxFilterId = gfxFilterId;
        isManyFrames = false;

        mStringReceiveMessage = mContext.getString(R.string.share_gif_receive_frame);
        if (mIShareCreator != null) {
            mIShareCreator.onStart();
        }
        mGIFFromImageCreator.setGfxFilterId(gfxFilterId);
        // Repeats the choice made by getSizeLimit, but builds it as a square that the visible
        // rectangle is then fitted into.
        Rectangle gifRect = isHD() ? new Rectangle(0,0,mHDSize,mHDSize) : new Rectangle(0,0,mDefaultSize,mDefaultSize);

        Rectangle rectToShare = new Rectangle(0,0,visibleRect.getWidth(),visibleRect.getHeight());
        rectToShare.fitInside(gifRect);

        mGIFFromImageCreator.start(bitmapToShareImageProvider, weatherSkinImageProvider, rectToShare);
    }

    /**
     * Creates an animated GIF from many frames.
     */
    public void startAnimated(UnderBitmapToShareProvider bitmapToShareImageProvider, OverBitmapToShareProvider weatherSkinImageProvider) {
        // Set before the creator starts, so percentage callbacks from the first frame are already
        // forwarded.
        isManyFrames = true;

        mStringReceiveMessage = mContext.getString(R.string.share_gif_receive_frames);
        mStringGIFFrames = mContext.getString(R.string.share_gif_frames);
        if (mIShareCreator != null) {
            mIShareCreator.onStart();
        }

        mGIFFromImageCreator.startAnimated(bitmapToShareImageProvider, weatherSkinImageProvider, getSizeLimit(),mSVGDuration);
    }

}
