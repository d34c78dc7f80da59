/*
 * Binds an opened legacy camera to the SurfaceTexture supplied by CameraGLView and tracks whether
 * the preview is running. The constructor writes the preview size into the shared
 * Camera.Parameters and sets the display rotation. setTexture must then succeed before start,
 * because Camera only delivers preview frames to a texture attached with setPreviewTexture.
 * getDegree exposes the chosen rotation, and isStarted exposes the running state, which start sets
 * and stop clears.
 */
package mobi.cylerix.cameraGL.main.api1;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import java.io.IOException;

import mobi.cylerix.cameraGL.main.common.CameraGLView;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Numbers;
import mobi.cylerix.cameraGL.tools.Resolution;
import mobi.cylerix.cameraGL.tools.Text;

public class Preview {

    private Camera mCamera;
    private CameraGLView mCameraGLView;

    private Camera.Parameters mCameraParameters;

    private Resolution mResolutionPreview;

    private boolean mIsStarted;

    private int mDegree;

    public Preview(CameraGLView cameraGLView, Camera camera, Resolution resolutionPreview,
                   Camera.Parameters cameraParameters) {
        mCameraGLView = cameraGLView;
        mCamera = camera;
        mResolutionPreview = resolutionPreview;
        mCameraParameters = cameraParameters;

        setSize();
        setOrientation();
    }

    //region orientation

        private boolean isNexusAbove4() {
            String model = Build.MODEL;

            if (!Text.isNotEmpty(model)
                    || !model.contains("Nexus")
                    || !model.matches(".*\\d+.*")) {
                return false;
            }

            String number = model.replaceAll("\\D+", "");
            return Numbers.toInt(number) > 4;
        }

        /**
         * Those Nexus models get 270 degrees when the view's last direction was Front; every other
         * case gets 90.
         */
        private void setDegree() {
            mDegree = isNexusAbove4()
                    && mCameraGLView.getLastCameraDirection() == CameraModes.Direction.Front
                    ? 270
                    : 90;
        }

        private void setOrientation() {
            if (mCamera == null || mCameraParameters == null) {
                return;
            }

            setDegree();
            mCamera.setDisplayOrientation(mDegree);
        }

    //endregion

    private void setSize() {
        mCameraParameters.setPreviewSize(mResolutionPreview.getHeight(),
                mResolutionPreview.getWidth());
    }

    public int getDegree() {
        return mDegree;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public boolean setTexture() {
        if (mCamera == null || mCameraGLView == null
                || mResolutionPreview.getWidth() == 0
                || mResolutionPreview.getHeight() == 0) {
            // Logs which of the four prerequisites failed, so a false result can be traced.
            boolean isCamera = mCamera != null;
            boolean isCameraGLView = mCameraGLView != null;
            boolean isPreviewWidth = mResolutionPreview != null && mResolutionPreview.getWidth() > 0;
            boolean isPreviewHeight = mResolutionPreview != null && mResolutionPreview.getHeight() > 0;

            String error = "";
            error += "isCamera: " + isCamera + ", isCameraGLView: " + isCameraGLView;
            error += " ,isPreviewWidth: " + isPreviewWidth + ", isPreviewHeight: " + isPreviewHeight;

            Console.error(getClass(), error);

            return false;
        }

        // The texture is requested at the preview's own width and height.
        SurfaceTexture surfaceTexture = mCameraGLView.getSurfaceTexture(mResolutionPreview.getWidth(),
                mResolutionPreview.getHeight());

        if (surfaceTexture == null) {
            Console.error(getClass(), "surfaceTexture == null");
            return false;
        }

        try {
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException ex) {
            Console.exception(getClass(), ex);
            return false;
        }

        return true;
    }

    /**
     * mIsStarted becomes true only after startPreview returns, so a throwing call leaves it
     * unchanged.
     */
    public void start() {
        if (mCamera == null) {
            return;
        }

        mCamera.startPreview();
        mIsStarted = true;
    }

    public void stop() {
        if (mCamera == null) {
            return;
        }

        // If stopPreview throws, the exception is logged and mIsStarted keeps its previous value.
        try {
            mCamera.stopPreview();
            mIsStarted = false;
        } catch (RuntimeException ex) {
            Console.exception(getClass(), ex);
        }
    }
}
