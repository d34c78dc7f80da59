/*
 * Builds the final shared photo. It asks the under provider for a bitmap of the requested size,
 * crops it to the rectangle, applies the chosen photo filter, draws the over provider's bitmap on
 * top and compresses the result to a file. When the filter returns null or memory runs out, the
 * rectangle is halved and the whole method runs again recursively. Stage messages go to the
 * IShareCreator between steps, and TimingLoggerKt records the time of each stage.
 */
package mobi.cylerix.photoweather.tools.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.examples.imageloaderlibrary.process.BitmapTransformation;

import java.io.FileOutputStream;
import java.io.IOException;

import mobi.cylerix.commonandroid.util.TimingLoggerKt;
import mobi.cylerix.commonjava.math.Rectangle;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.OverBitmapToShareProvider;
import mobi.cylerix.photoweather.data.repository.UnderBitmapToShareProvider;

public class ImageCreator {

    private static final String TAG = "ImageCreator";
    private Context context;
    private TimingLoggerKt logger = new TimingLoggerKt();
    /**
     * 0 means no filter; any other value is used as the key into the application's photo filter
     * list.
     */
    private int mGfxFilterId;

    public ImageCreator(Context context) {
        this.context = context;
    }

    /**
     * Returns the input unchanged when no filter is set; otherwise it returns whatever the
     * transformation yields, which the caller checks for null.
     */
    private Bitmap getFilteredBitmap(Bitmap bitmap) {
        Bitmap outputBitmap = bitmap;
        if (mGfxFilterId != 0) {
            WeatherShotApplication app = (WeatherShotApplication) context.getApplicationContext();
            Object photoFilter = app.getPhotoFilterRepository().getPhotoFilterList().get(mGfxFilterId);
            outputBitmap = ((BitmapTransformation) photoFilter).transform(bitmap);
        }
        return outputBitmap;
    }

    public boolean createBitmapToShareAndSaveIntoFile(UnderBitmapToShareProvider imageProvider, OverBitmapToShareProvider skinProvider, Rectangle rectyangle, Bitmap.CompressFormat imageFormat, int quality, String pathFile, IShareCreator iShareCreator) throws IOException {
        System.out.println("createBitmapToShareAndSaveIntoFile " + rectyangle);
        Rectangle rect = rectyangle;

        logger.reset(TAG,"createBitmapToShareAndSaveIntoFile");
        boolean result = false;
        Bitmap bitmap;
        try {

            if (iShareCreator != null) {
                iShareCreator.onProcess(context.getString(R.string.preparing_photo));
            }
            Bitmap imageBitmap = imageProvider.getBitmap((int)rect.width,(int)rect.height);
            // The rectangle is fitted to the bounds of the bitmap actually returned, so the crop
            // below stays within the source.
            rect.fitInside(new Rectangle(0,0,imageBitmap.getWidth(),imageBitmap.getHeight()));
            imageBitmap = Bitmap.createBitmap(imageBitmap, (int)rect.x, (int)rect.y, (int)rect.width, (int)rect.height);
            imageBitmap= getFilteredBitmap(imageBitmap);
            // Halving mutates the same Rectangle the caller passed, e.g. 2000 x 1500 becomes 1000
            // x 750 for the next attempt.
            if (imageBitmap == null) {
                // retry at half the size
                rect.width /= 2;
                rect.height /= 2;
                result = createBitmapToShareAndSaveIntoFile(imageProvider, skinProvider, rect, imageFormat, quality, pathFile, iShareCreator);
            } else {
                bitmap = imageBitmap;
                logger.addSplit("Preparing photo...");
                if (iShareCreator != null) {
                    iShareCreator.onProcess(context.getString(R.string.preparing_overlay));
                }
                Bitmap overBitmap = skinProvider.getBitmap(bitmap.getWidth(),bitmap.getHeight());
                logger.addSplit("Preparing overlay...");
                if (iShareCreator != null) {
                    iShareCreator.onProcess(context.getString(R.string.merging_photo_with_overlay));
                }
                // The overlay is drawn in place on the cropped photo at the origin, and the
                // provider was asked for a bitmap of the photo's own size.
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(overBitmap, 0, 0, null);

                // With an empty bitmap nothing is written and the result stays false.
                if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    logger.addSplit("Merging photo with overlay...");
                    if (iShareCreator != null) {
                        iShareCreator.onProcess(context.getString(R.string.saving_photo));
                    }
                    try (FileOutputStream outputStream = new FileOutputStream(pathFile)) {
                        // A failed compress becomes an IOException, which is not caught here and
                        // propagates to the caller, skipping dumpToLog.
                        if (!bitmap.compress(imageFormat, quality, outputStream)) {
                            throw new IOException("Bitmap.compress failed: " + pathFile);
                        }
                    }
                    logger.addSplit("Saving photo...");
                    result = true;
                }
            }

        } catch (OutOfMemoryError e){
            System.out.println("createBitmapToShareAndSaveIntoFile "+rectyangle);
            e.printStackTrace();
            // Only OutOfMemoryError triggers this retry; each recursion halves both sides again
            // and returns that attempt's result.
            rect.width /= 2;
            rect.height /= 2;
            result = createBitmapToShareAndSaveIntoFile(imageProvider, skinProvider, rect, imageFormat, quality, pathFile, iShareCreator);
        }

        // Each recursion level dumps its own timings.
        logger.dumpToLog();
        return result;

    }

    public void setGfxFilterId(int id) {
        mGfxFilterId = id;
    }

}
