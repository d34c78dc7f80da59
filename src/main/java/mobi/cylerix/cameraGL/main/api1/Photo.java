/*
 * Chooses a still-picture size whose aspect ratio best matches the preview and writes JPEG picture
 * settings into the supplied Camera.Parameters. The constructor runs both steps in order: setSize
 * picks the resolution, then setParameters copies it along with format and quality. Only the
 * Parameters object changes here; the camera uses the values once they are passed to
 * Camera.setParameters, for example through Base.setCameraParameters.
 */
package mobi.cylerix.cameraGL.main.api1;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.util.List;

import mobi.cylerix.cameraGL.tools.Resolution;

public class Photo {

    private Camera mCamera;

    private Resolution mResolutionPhoto;
    private Resolution mResolutionPreview;

    private Camera.Parameters mCameraParameters;

    public Photo(Camera camera, Resolution resolutionPreview,
                 Camera.Parameters cameraParameters) {
        mCamera = camera;
        mResolutionPreview = resolutionPreview;
        mCameraParameters = cameraParameters;

        setSize();
        setParameters();
    }

    private Resolution getResolutionPhoto() {
        Camera.Size size = null;
        Resolution resolution = null;

        List<Camera.Size> sizes = mCameraParameters.getSupportedPictureSizes();

        // The preview's height/width is compared with each size's width/height. Example: preview
        // 1080x1920 gives 1.778; 4000x3000 differs by 0.444 and 3840x2160 by 0, so 3840x2160 wins.
        // Ties keep the earlier size because the test is strict.
        float ratio = (float) mResolutionPreview.getHeight() / mResolutionPreview.getWidth();
        float ratioDifference = 0;
        float smallestDifference = Float.MAX_VALUE;

        for (Camera.Size tempSize : sizes) {
            ratioDifference = Math.abs(ratio - (float) tempSize.width / tempSize.height);

            if (ratioDifference < smallestDifference) {
                smallestDifference = ratioDifference;
                size = tempSize;
            }
        }

        if (size == null) {
            for (Camera.Size tempSize : sizes) {
                if (tempSize.width == mResolutionPreview.getHeight()
                        && tempSize.height == mResolutionPreview.getWidth()) {
                    new Resolution(mResolutionPreview.getHeight(),
                            mResolutionPreview.getWidth());
                }
            }
        }

        return size != null
                ? new Resolution(size.width, size.height)
                : resolution;
    }

    private void setParameters() {
        // Without a chosen size nothing is written, and the parameters keep their existing picture
        // settings.
        if (mCameraParameters == null
                || mResolutionPhoto == null
                || mCamera == null) {
            return;
        }

        mCameraParameters.setPictureSize(mResolutionPhoto.getWidth(), mResolutionPhoto.getHeight());
        mCameraParameters.setPictureFormat(ImageFormat.JPEG);
        // 100 is the top of Camera.Parameters' 1 to 100 JPEG quality range.
        mCameraParameters.setJpegQuality(100);
    }

    private void setSize() {
        if (mCameraParameters == null) {
            return;
        }

        mResolutionPhoto = getResolutionPhoto();
    }

    public Resolution getResolution() {
        return mResolutionPhoto;
    }
}
