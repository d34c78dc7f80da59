/*
 * Crops, scales, rotates and mirrors a captured Bitmap to fit the aspect ratio held in the shared
 * RatioData. getBitmap first runs setRatioData on the bitmap's size, which writes the crop size,
 * offsets and scales back into that RatioData. It then builds a Matrix from those values plus the
 * surface rotation, the photo rotation and the mirror flag. If Bitmap.createBitmap runs out of
 * memory, getBitmapOutOfMemory halves the bitmap and calls getBitmap again, so the ratio data is
 * recomputed for the smaller size.
 */
package mobi.cylerix.cameraGL.main.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Surface;

import mobi.cylerix.cameraGL.main.utils.RatioData;
import mobi.cylerix.cameraGL.tools.Console;

public class ImageTransformations
{
    /**
     * Callers share this object through getRatioData, and each getBitmap call overwrites its crop
     * and scale values.
     */
    private RatioData mRatioData;

    private boolean mIsMirrored;
    private int mPhotoAngle;

    public ImageTransformations(RatioData ratioData, boolean isMirrored, int photoAngle)
    {
        mRatioData = ratioData;

        mIsMirrored = isMirrored;
        mPhotoAngle = photoAngle;
    }

    /**
     * On success this recycles the caller's bitmap, so the input must not be used afterwards, and
     * the retry may halve again if it also runs out of memory. If the scaling itself fails, the
     * original bitmap is returned unchanged.
     */
    private Bitmap getBitmapOutOfMemory(Bitmap bitmap, boolean isBackCameraOn, int surfaceRotation, int photoAngle)
    {
        Console.info(this.getClass(), "OUT MEMORY 1");

        // Example: 4000x3000 becomes 2000x1500.
        int newWidth = (int) (0.5f * bitmap.getWidth());
        int newHeight = (int) (0.5f * bitmap.getHeight());

        Bitmap filteredBitmap;

        try
        {
            filteredBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        }
        catch(OutOfMemoryError e)
        {
            Console.exception(this.getClass(), e);

            Console.info(this.getClass(), "OUT MEMORY 2");

            return bitmap;
        }

        bitmap.recycle();

        return getBitmap(filteredBitmap, isBackCameraOn, surfaceRotation, photoAngle);
    }

    /**
     * Maps a Surface rotation constant to degrees. When mirrored, ROTATION_0 gives 180,
     * ROTATION_90 gives 270, ROTATION_270 gives 90 and any other value gives -180. Otherwise 90,
     * 180 and 270 map directly and anything else gives 0. getBitmap only calls this for non-zero
     * rotations.
     */
    private int getRotatedSurfaceDegree(int angle)
    {
        int rotateDegree = 0;

        if(mIsMirrored)
        {
            switch(angle)
            {
                case Surface.ROTATION_0:
                    rotateDegree = 180;
                    break;
                case Surface.ROTATION_90:
                    rotateDegree = 270;
                    break;
                case Surface.ROTATION_270:
                    rotateDegree = 90;
                    break;
                default:
                    rotateDegree = -180;
                    break;
            }
        }
        else
        {
            switch(angle)
            {
                case Surface.ROTATION_90:
                    rotateDegree = 90;
                    break;
                case Surface.ROTATION_180:
                    rotateDegree = 180;
                    break;
                case Surface.ROTATION_270:
                    rotateDegree = 270;
                    break;
                default:
                    break;
            }
        }

        return rotateDegree;
    }

    private boolean isSurfaceRotated(int surfaceRotation)
    {
        return (surfaceRotation != Surface.ROTATION_0);
    }

    /**
     * Fits the ratio inside the surface. The width starts at the full surface width, and if the
     * derived height is too tall, the height is clamped and the width derived from it. A zero
     * ratio component means the whole surface at scale 1. Example, 1000x800 at 16:9: height 562.5,
     * offsets 0 and 118.75, scales 1 and about 1.42. At 3:4: height clamps to 800, width becomes
     * 600, offsets 200 and 0, scales about 1.67 and 1.
     */
    private void setRatioData(int surfaceWidth, int surfaceHeight)
    {
        float translateX = 0;
        float translateY = 0;

        float width;
        float height;

        RatioData ratioData = mRatioData;

        int ratioX = ratioData.getRatioX();
        int ratioY = ratioData.getRatioY();

        if(ratioX == 0 || ratioY == 0)
        {
            ratioData.setTranslateX(0);
            ratioData.setTranslateY(0);
            ratioData.setWidth(surfaceWidth);
            ratioData.setHeight(surfaceHeight);
            ratioData.setScaleX(1f);
            ratioData.setScaleY(1f);
        }
        else
        {
            width = surfaceWidth;

            height = (float) ratioY * width / (float) ratioX;

            if(height > (float) surfaceHeight)
            {
                height = (float) surfaceHeight;
                width = height * (float) ratioX / (float) ratioY;
            }

            ratioData.setWidth(width);
            ratioData.setHeight(height);

            // A wide ratio is centred on both axes. A tall ratio is centred horizontally only.
            // The ratio's orientation picks this, not which side was clamped above.
            if(ratioX >= ratioY)
            {
                translateX = (float) surfaceWidth * 0.5f - 0.5f * width;
                translateY = (float) surfaceHeight * 0.5f - 0.5f * height;
            }
            else
            {
                translateX = (float) surfaceWidth * 0.5f - 0.5f * width;
                translateY = 0;
            }

            ratioData.setTranslateX(translateX);
            ratioData.setTranslateY(translateY);

            ratioData.setScaleX((float) surfaceWidth / width);
            ratioData.setScaleY((float) surfaceHeight / height);
        }
    }

    /**
     * The crop rectangle uses truncated RatioData values, so an offset of 118.75 becomes 118.
     * Back-camera images get a uniform scale: scaleY for wide ratios and scaleX for tall ones. The
     * rotation is the sum of the surface and photo degrees and is applied after the scale, and the
     * horizontal flip comes last. Filtering is on only for a mirrored back camera.
     */
    public Bitmap getBitmap(Bitmap bitmap, boolean isBackCameraOn, int surfaceRotation, int photoDegree)
    {
        setRatioData(bitmap.getWidth(), bitmap.getHeight());

        RatioData ratioData = mRatioData;
        int degree = 0;

        float scaleX = ratioData.getScaleX();
        float scaleY = ratioData.getScaleY();

        int width = (int) ratioData.getWidth();
        int height = (int) ratioData.getHeight();

        int x;
        int y;

        boolean isFilter = isBackCameraOn && isMirrored();

        Matrix matrix = new Matrix();

        if(ratioData.getRatioX() >= ratioData.getRatioY())
        {
            if(isBackCameraOn)
            {
                matrix.postScale(scaleY, scaleY);
            }

            x = (int) ratioData.getTranslateX();
            y = (int) ratioData.getTranslateY();
        }
        else
        {
            if(isBackCameraOn)
            {
                matrix.postScale(scaleX, scaleX);
            }

            x = (int) ratioData.getTranslateX();
            y = 0;
        }

        if(isSurfaceRotated(surfaceRotation))
        {
            degree += getRotatedSurfaceDegree(surfaceRotation);
        }

        if(photoDegree != 0)
        {
            degree += photoDegree;
        }

        if(degree != 0)
        {
            matrix.postRotate(degree);
        }

        if(mIsMirrored)
        {
            matrix.postScale(-1.0f, 1.0f);
        }

        Bitmap resultBitmap;

        try
        {
            resultBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, isFilter);
        }
        catch(OutOfMemoryError e)
        {
            Console.exception(this.getClass(), e);

            return getBitmapOutOfMemory(bitmap, isBackCameraOn, surfaceRotation, photoDegree);
        }

        matrix.reset();

        return resultBitmap;
    }

    public int getPhotoDegree()
    {
        return mPhotoAngle;
    }

    public RatioData getRatioData()
    {
        return mRatioData;
    }

    public boolean isMirrored()
    {
        return mIsMirrored;
    }
}
