/*
 * Turns captured image bytes into a transformed JPEG and hands it to an IPhotoUtil listener.
 * create records the photo angle and decodes the bytes at the width and height taken from the
 * transformations' RatioData. It then applies ImageTransformations.getBitmap, compresses the
 * result, and passes it to onPhotoPreviewReady. The angle stays in mPhotoAngle across calls, so a
 * later call with angle 0 reuses the last nonzero one.
 */
package mobi.cylerix.cameraGL.main.utils;

import android.graphics.Bitmap;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import mobi.cylerix.cameraGL.interfaces.IPhotoUtil;
import mobi.cylerix.cameraGL.main.model.ImageTransformations;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Graphics;

public class PhotoUtil {

    private IPhotoUtil mIPhotoUtil;
    /**
     * Starts at 0 and is overwritten only when create receives a nonzero photoAngle.
     */
    private int mPhotoAngle;

    public PhotoUtil(IPhotoUtil iPhotoUtil) {
        this.mIPhotoUtil = iPhotoUtil;
    }

    /**
     * Returns null for a missing or zero-sized bitmap; otherwise returns the JPEG bytes at the
     * given quality, which Bitmap.compress takes on a 0 to 100 scale.
     */
    private byte[] bitmapToByteArray(@Nullable Bitmap bitmap, int quality) {
        if(bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        byte[] byteArray = stream.toByteArray();

        try {
            stream.close();
        } catch (IOException e) {
            Console.exception(getClass(), e);
        }

        return byteArray;
    }

    /**
     * Logs and returns null when bytes are missing or empty or no transformations are given, and
     * also returns null when decoding fails. The stored mPhotoAngle is passed on, not a parameter,
     * and create always passes isBackCamera as false.
     */
    private Bitmap transformations(
            byte[] bytes,
            @IntRange(from = 1) int bitmapWidth,
            @IntRange(from = 1) int bitmapHeight,
            @Nullable ImageTransformations imageTransformations,
            boolean isBackCamera,
            int orientation) {

        if(bytes == null || bytes.length == 0 || imageTransformations == null) {
            Console.error(
                    getClass(),
                    "(bytes == null || " +
                            "bytes.length == 0 || " +
                            "imageTransformations == null)"
            );
            return null;
        }

        Bitmap bitmap = Graphics.bytesToBitmap(
                bytes,
                bitmapWidth,
                bitmapHeight
        );

        if(bitmap == null) {
            return null;
        }

        return imageTransformations.getBitmap(
                bitmap,
                isBackCamera,
                orientation,
                mPhotoAngle
        );
    }

    public void create(
            @Nullable byte[] bytes,
            @NonNull ImageTransformations imageTransformations,
            int orientation,
            int photoAngle) {

        // A zero angle keeps the previously stored one
        if (photoAngle != 0) {
            mPhotoAngle = photoAngle;
        }

        // The RatioData dimensions are truncated when cast to int, so 1079.9 becomes 1079.
        RatioData ratioData = imageTransformations.getRatioData();

        Bitmap bitmapTransformed = transformations(
                bytes,
                (int) ratioData.getWidth(),
                (int) ratioData.getHeight(),
                imageTransformations,
                false,
                orientation
        );

        // The preview JPEG is always encoded at quality 80.
        byte[] newBytes = bitmapToByteArray(
                bitmapTransformed,
                80
        );

        // The listener is called even when an earlier step failed, and in that case it receives
        // null.
        if(mIPhotoUtil != null) {
            mIPhotoUtil.onPhotoPreviewReady(newBytes);
        }
    }
}
