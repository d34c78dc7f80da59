/*
 * Captures still JPEG frames through a Camera2 ImageReader and hands their bytes to an
 * ICameraAPIBase callback. The constructor picks the largest JPEG output size by pixel area from
 * the stream configuration map, stores it as mResolution, and builds a two-image reader only when
 * both that size and the photo thread's handler exist. Each available image is queued on the same
 * AnyThread as a GetBytesFromImage task, which copies the JPEG bytes, closes the image and then
 * reports them. Callers use getSurface as a capture target and closeImageReader to release the
 * reader.
 */
package mobi.cylerix.cameraGL.main.api2;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import mobi.cylerix.cameraGL.interfaces.ICameraAPIBase;
import mobi.cylerix.cameraGL.main.runnable.AnyThread;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;

@TargetApi(Build.VERSION_CODES.LOLLIPOP) public class Photo {

    private StreamConfigurationMap mStreamConfigurationMap;
    private AnyThread mPhotoThread;
    private ICameraAPIBase mICameraAPIBase;
    private ImageReader mImageReader;
    private Resolution mResolution;

    public Photo(StreamConfigurationMap streamConfigurationMap, AnyThread photoThread, ICameraAPIBase iCameraAPIBase) {
        mStreamConfigurationMap = streamConfigurationMap;
        mICameraAPIBase = iCameraAPIBase;
        setResolution();
        closeImageReader();
        Handler photoHandler = photoThread == null
                ? null
                : photoThread.getHandler();
        mPhotoThread = photoThread;
        // Without a JPEG size or a handler, mImageReader stays null, so getSurface returns null
        // and no capture target exists.
        if (photoHandler != null && mResolution != null) {
            // maxImages of 2 caps how many acquired images may be open at once, so each queued
            // task must close its image to free a slot for the next capture.
            mImageReader = ImageReader.newInstance(mResolution.getWidth(), mResolution.getHeight(), ImageFormat.JPEG, 2);
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, photoHandler);
        }
    }

    private Size getImageSize() {
        if (mStreamConfigurationMap == null) {
            Console.error(getClass(), "mStreamConfigurationMap == null");
            return null;
        }
        Size[] sizes = mStreamConfigurationMap.getOutputSizes(ImageFormat.JPEG);
        if (sizes == null || sizes.length == 0) {
            Console.error(getClass(), "sizes == null || sizes.length == 0");
            return null;
        }
        // The area comparator makes Collections.max return the size with the most pixels, which
        // becomes the photo resolution.
        return Collections.max(Arrays.asList(sizes), new CompareSizesByArea());
    }

    private void setResolution() {
        Size size = getImageSize();
        if (size == null) {
            return;
        }
        int width = size.getWidth();
        int height = size.getHeight();
        mResolution = new Resolution(width, height);
    }

    private class CompareSizesByArea implements Comparator<Size> {

        @Override public int compare(Size lhs, Size rhs) {
            // Products are taken as long so large sizes cannot overflow int; for 4000x3000 against
            // 1920x1080 the difference is 12,000,000 - 2,073,600, positive, and signum gives 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override public void onImageAvailable(ImageReader reader) {
            // A null reader makes this return at once, so a call with null does nothing.
            if (mPhotoThread == null || reader == null) return;
            // The image is acquired on the handler thread but read later in the queued task, which
            // takes over closing it.
            mPhotoThread.add(new GetBytesFromImage(reader.acquireNextImage(), mICameraAPIBase, mOnImageAvailableListener));
        }

    };

    private static class GetBytesFromImage implements Runnable {

        private Image mImage;
        private ICameraAPIBase mListener;
        private ImageReader.OnImageAvailableListener mOnImageAvailableListener;

        public GetBytesFromImage(Image image, ICameraAPIBase listener, ImageReader.OnImageAvailableListener onImageAvailableListener) {
            mImage = image;
            mListener = listener;
            mOnImageAvailableListener = onImageAvailableListener;
        }

        @Override
        public void run() {
            if (mImage != null) {
                byte[] bytes = null;
                try {
                    // A JPEG image holds the whole compressed file in its first plane, and the
                    // bytes are copied out before close because the buffer is no longer valid
                    // afterward.
                    ByteBuffer byteBuffer = mImage.getPlanes()[0].getBuffer();
                    bytes = new byte[byteBuffer.remaining()];
                    byteBuffer.get(bytes);
                } catch (Exception e) {
                    Console.exception(getClass(), e);
                }
                // Close runs in its own try so a failed copy still returns the slot to the reader.
                try {
                    mImage.close();
                } catch (Exception e) {
                    Console.exception(getClass(), e);
                }
                // The listener is called only after close and only when the copy succeeded.
                if (bytes != null && mListener != null) mListener.onPictureTaken(bytes);
            }
            // References are cleared so the finished task keeps no image or callbacks alive.
            mImage = null;
            mListener = null;
            mOnImageAvailableListener.onImageAvailable(null);
            mOnImageAvailableListener = null;
        }

    }

    public void closeImageReader() {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    public Resolution getResolution() {
        return mResolution;
    }

    public Surface getSurface() {
        return mImageReader == null ? null : mImageReader.getSurface();
    }

}
