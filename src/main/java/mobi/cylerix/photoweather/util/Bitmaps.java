package mobi.cylerix.photoweather.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.cylerix.cameraGL.tools.Graphics;

/**
 * <p>
 * {@link Bitmap} utils
 * </p>
 */
public class Bitmaps {

    /**
     * Constructor.
     */
    public Bitmaps() {
        super();
    }

    // Draw the view into a bitmap scaled by the given factor
    public Bitmap bitmapFromView(View view, int viewWidth, int viewHeight, float scaleFactor, boolean isARGB8888) {
        // Width and height must be > 0, config can not be null
        Bitmap bitmap = Bitmap.createBitmap((int) (viewWidth * scaleFactor), (int) (viewHeight * scaleFactor), isARGB8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // The scale must be set before drawing so the view, laid out at viewWidth x viewHeight,
        // fills the enlarged bitmap; 400x300 at 2.0 gives 800x600, and the int casts truncate, so
        // 400 at 0.333 gives 133.
        bitmapCanvas.scale(scaleFactor, scaleFactor);
        view.draw(bitmapCanvas); // draw view into the bitmap
        return bitmap;
    }

    // Draw the view into a bitmap of the given size
    public Bitmap bitmapFromView(View view, int viewWidth, int viewHeight, boolean isARGB8888) {
        // The view is drawn unscaled, so any part beyond viewWidth x viewHeight is cut off.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, isARGB8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap)); // draw view into the bitmap
        return bitmap;
    }

    /**
     * Create bitmap from byte array.
     *
     * @param image byte array
     * @param width to set
     * @param height to set
     * @return bitmap
     */
    public Bitmap fromBytes(final byte[] image, int width, int height) {
        // image must not be null. width and height are used only by the retry after an
        // OutOfMemoryError. The result is null when decodeByteArray cannot decode the bytes.
        Bitmap bitmap = null;
        // native: creates Bitmap objects from byte[]
        try {
            // fast
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (OutOfMemoryError e) {
            Console.exception(Bitmaps.class, e);
            // slow
            final InputStream inputStream = new ByteArrayInputStream(image);
            // A second decode through a stream, bounded by width and height, is tried only after
            // the full-size decode ran out of memory.
            bitmap = Graphics.scaledBitmapFromStream(inputStream, width, height);
        }
        return bitmap;
    }

    /**
     * Create a Bitmap from a Resource in resources folder.
     *
     * @param res Application resources
     * @param id resource id
     * @return Bitmap object created from the resource
     */
    public Bitmap get(final Resources res, final int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    /**
     * Create a Bitmap from a file inside a local storage of a device.
     *
     * @param filePath to bitmap file
     * @return Bitmap object created from the file
     */
    public Bitmap get(final String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Asks for 32-bit pixels. The result is null if the file is missing or cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Get byte array from Bitmap
     *
     * @param bitmap Bitmap object
     * @param compressFormat Bitmap.CompressFormat PNG, JPEG, WebP or any
     * @return byte array
     */
    public byte[] getBytes(final Bitmap bitmap, final Bitmap.CompressFormat compressFormat) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG or WebP quality. PNG ignores it because it is lossless.
        bitmap.compress(compressFormat, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (final IOException e) {
            Console.exception(getClass(), e);
        }
        return byteArray;
    }

    /**
     * Resize the bitmap to the given size, keeping the bitmap aspect ratio.
     *
     * @param bitmap Bitmap object
     * @param width requested width
     * @param height requested height
     * @return Scaled Bitmap object, or the given one for negative sizes
     */
    public Bitmap resize(final Bitmap bitmap, final int width, final int height) {
        // negative sizes leave the bitmap as it is
        if (width < 0.0f || height < 0.0f) {
            // Zero is not negative, so a zero size goes on to the scaling below.
            return bitmap;
        }
        // new width and height
        int nw, nh;
        // bitmap original width and height
        int ow = bitmap.getWidth();
        int oh = bitmap.getHeight();
        if (ow < 0.0f || oh < 0.0f) {
            return bitmap;
        }
        // layout aspect ratio
        final float raspect = width / (float) height;
        // bitmap aspect/ratio
        final float aspect = ow / (float) oh;
        // landscape layout keeps the height, otherwise the width
        if (raspect > 1.0f) {
            // For a landscape request the height is kept and the width follows the bitmap ratio.
            // For an 800x600 request and a 1000x500 bitmap this gives 1200x600, wider than
            // requested.
            nw = (int) (aspect * height);
            nh = height;
        } else {
            nw = width;
            // Otherwise the width is kept. For a 600x800 request and a 1000x500 bitmap this gives
            // 600x300.
            nh = (int) (width / aspect);
        }
        // With filter false, pixels are sampled without smoothing.
        return Bitmap.createScaledBitmap(bitmap, nw, nh, false);
    }

    /**
     * Scales image, without losing aspect ratio, taking center part. Part to crop.
     * Squeeze it into the output size.
     * Scales the given bitmap, centered, to the desired dimensions. <br/>
     *
     * @param sampleBitmap source bitmap
     * @param finalSizeWidthPx in pixels
     * @param finalSizeHeightPx in pixels
     * @return new bitmap of the requested size
     */
    public Bitmap scaleCenterCrop(final Bitmap sampleBitmap, final int finalSizeWidthPx, final int finalSizeHeightPx) {
        // src bitmap size
        final int sourceWidth = sampleBitmap.getWidth();
        final int sourceHeight = sampleBitmap.getHeight();
        // Compute the scaling the factors to fit the new height and width,
        // respectively. To cover the final image, the final scaling will be the bigger
        // one
        final float xScale = (float) finalSizeWidthPx / sourceWidth;
        final float yScale = (float) finalSizeHeightPx / sourceHeight;
        // The larger factor makes the scaled image cover the whole output, and the side that
        // overflows is cropped.
        final float scale = Math.max(xScale, yScale);
        // Now get the size of the source bitmap when scaled
        final float scaledWidth = scale * sourceWidth;
        final float scaledHeight = scale * sourceHeight;
        // and create a Canvas and a Paint for image drawing
        final Canvas canvas = new Canvas();
        final Paint paint = null;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        final float left = (finalSizeWidthPx - scaledWidth) / 2;
        // For a 1000x500 source into 400x400, the scale is 0.8 and the scaled size 800x400, so
        // left is -200 and top is 0. Only the middle 400 pixels stay.
        final float top = (finalSizeHeightPx - scaledHeight) / 2;
        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        final RectF target = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        final Bitmap dest = Bitmap.createBitmap(finalSizeWidthPx, finalSizeHeightPx, sampleBitmap.getConfig());
        // The output keeps the source pixel config.
        canvas.setBitmap(dest);
        // A null source rect draws the whole bitmap. Parts of the target outside dest are clipped.
        canvas.drawBitmap(sampleBitmap, null, target, paint);
        return dest;
    }

}
