/*
 * Creates a still image to share. init supplies the visible rectangle, both bitmap providers and
 * the filter id. share then runs shareProcess, which starts a worker thread that sizes the output
 * from the memory limit and the settings, picks format and quality, and hands everything to
 * ImageCreator. The listener gets onStart on the calling thread, then onCreated with the file path
 * or onFailure from the worker thread.
 */
package mobi.cylerix.photoweather.tools.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.camera.model.ResolutionModel;
import mobi.cylerix.commonandroid.util.TimingLoggerKt;
import mobi.cylerix.commonjava.math.Rectangle;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.data.repository.OverBitmapToShareProvider;
import mobi.cylerix.photoweather.data.repository.UnderBitmapToShareProvider;
import mobi.cylerix.photoweather.model.Files;
import mobi.cylerix.photoweather.util.Text;
import mobi.cylerix.photoweather.util.Utils;

public class ShareImage extends ShareBase {

    private static final String TAG ="ShareImage" ;
    private ImageCreator mImageCreator;
    private UnderBitmapToShareProvider mImageProvider;
    private IImageCreator mIImageCreator = new IImageCreator() {

        @Override
        public void onError(String message) {
            if (mIShareCreator != null) {
                mIShareCreator.onFailure(message, null);
            }
        }

    };
    private int mGfxFilterId;
    /**
     * Set to 800 by the constructor and replaceable through setSizeLimit; getSizeLimit returns it
     * only outside HD mode.
     */
    private int mSizeLimit = 0;
    private OverBitmapToShareProvider mSkinProvider;
    private TimingLoggerKt logger = new TimingLoggerKt();
    private ResolutionModel mVisibleRectangle;

    public ShareImage(Activity activity, IShareCreator shareCreator) {
        super(activity, shareCreator);
        mSizeLimit = 800;
        mShareType = 0;

        mImageCreator = new ImageCreator(mContext);

    }

    /**
     * Looks up the DATA column of the MediaStore image whose _ID matches; it returns an empty
     * string when the cursor is null or has no row, and closes a non-null cursor on both paths.
     */
    private String getFilePath(String id) {
        String res = "";
        Context context = mActivity.getApplicationContext();
        String[] projection = {MediaStore.Images.Media.DATA};
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(id);
        String[]selectionArgsArray = selectionArgs.toArray(new String[selectionArgs.size()]);

        String selection = BaseColumns._ID + " = ?";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(baseUri, projection, selection, selectionArgsArray, null);

        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return res;
            }
            cursor.moveToFirst();
            res = cursor.getString(0);
            cursor.close();
        }

        return res;
    }

    private String getNumber(String textWithNumbers) {
        // Drops every non-digit, e.g. /external/images/media/42 gives 42.
        return textWithNumbers.replaceAll("[^\\d]", "");
    }

    private int getSizeLimit() {
        return isHD() ? 0 : mSizeLimit;
    }

    private void shareProcess(final int filterId) {

        if (mIShareCreator != null) {
            mIShareCreator.onStart();
        }


        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                mImageCreator.setGfxFilterId(filterId);

                // Side of a square derived from the heap limit: a maxMemory of 268435456 bytes
                // gives 67108864 after dividing by 4, a square root of 8192, and 2730 after
                // dividing by 3.
                int maxSize = (int) ((Math.sqrt(Runtime.getRuntime().maxMemory() / 4))/3);

                Rectangle maxRect =new Rectangle(0,0,maxSize,maxSize);

                int imageSize = getSettings().getImageSize();
                Rectangle rectImageSize = new Rectangle(0,0,imageSize,imageSize);
                // The setting's image size is only shrunk when its square is larger in area than
                // the memory cap.
                if (rectImageSize.area()>maxRect.area()){
                    rectImageSize.fitInside(maxRect);
                }


                Rectangle rectyangle = new Rectangle(0,0,mVisibleRectangle.getWidth(),mVisibleRectangle.getHeight());
                // The visible rectangle is fitted into that square, and the result is the size
                // ImageCreator is asked to produce.
                rectyangle.fitInside(rectImageSize);

                int formatAndQuality = getSettings().getFormatAndQuality();

                // A setting of -1 selects PNG at quality 100; any other value selects JPEG with
                // that value as quality.
                Bitmap.CompressFormat imageFormat = formatAndQuality == -1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                int quality = formatAndQuality == -1 ? 100 : formatAndQuality;
                logger.addSplit("calculate rectangleKeepAspectRatio");

                try {
                    File photoFile = Files.getPhotoFile(mContext);
                    boolean result = mImageCreator.createBitmapToShareAndSaveIntoFile(mImageProvider, mSkinProvider, rectyangle, imageFormat, quality, photoFile.getPath(), mIShareCreator);
                    logger.addSplit("creating bitmap to share");

                    if (mIShareCreator != null) {
                            // When result is false, neither onCreated nor onFailure is sent from
                            // here.
                            if (result) {
                                // The logger was reset just before the thread started, so this is
                                // total time; a run of 300 ms sleeps 200 ms, so onCreated comes no
                                // sooner than about 500 ms after the start.
                                final long duration = logger.currentTime();
                                if (duration<500){
                                    Thread.sleep(500-duration);
                                }
                                mIShareCreator.onCreated(mShareType, photoFile.getPath());
                            }
                    }
                } catch (IOException e) {
                    if (mIShareCreator != null) {
                        mIShareCreator.onFailure(mContext.getString(R.string.share_image_on_failure), e);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    logger.dumpToLog();
                }

            }
        };

        logger.reset(TAG,"shareProcess");
        Thread thread = new Thread(runnable);
        thread.start();

    }

    /**
     * Must run before share, since the worker thread reads the rectangle and providers; the filter
     * id reaches ImageCreator only when sharing starts.
     */
    public void init(ResolutionModel visibleRectangle, OverBitmapToShareProvider skinProvider, UnderBitmapToShareProvider imageProvider, int gfxFilterId) {
        mVisibleRectangle = visibleRectangle;
        mImageProvider = imageProvider;
        mSkinProvider = skinProvider;
        mGfxFilterId = gfxFilterId;
    }

    public void setSizeLimit(int dimension) {
        mSizeLimit = dimension;
    }

    public void share() {
        shareProcess(mGfxFilterId);
    }

    public void share(Uri photoUri) {
        // external link to image
        String filePath = Utils.getFilePath(mContext, photoUri);
        if (Text.isEmpty(filePath)) {
            getFilePath(getNumber(photoUri.getPath()));
        }

        share();
    }

}
