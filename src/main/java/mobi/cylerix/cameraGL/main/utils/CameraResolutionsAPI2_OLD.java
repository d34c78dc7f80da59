/*
 * Works out a preview and a video Resolution from a camera2 StreamConfigurationMap using the
 * ratio-name logic of CameraResolutionsBase_OLD. The constructor turns the SurfaceTexture output
 * sizes into Resolutions, with axes swapped as for a vertical camera, and records which searched
 * ratio names occur among them. It then stores the surface, characteristics, activity and
 * application context, takes the preview from getResolutionPreview, and finally derives the video
 * size from that preview. The preview must be set before setResolutionVideoByRatio, because that
 * method reads mResolutionPreview. On a null map or null sizes the constructor returns early and
 * both getters return null.
 */
package mobi.cylerix.cameraGL.main.utils;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;

@TargetApi(21)
public class CameraResolutionsAPI2_OLD extends CameraResolutionsBase_OLD {

    private CameraCharacteristics mCameraCharacteristics;

    /**
     * Candidate sizes in the order the stream map reported them, already in width-by-height form
     * for a vertical camera.
     */
    protected List<Resolution> mResolutionsSurface;

    public CameraResolutionsAPI2_OLD(
            AppCompatActivity appCompatActivity,
            StreamConfigurationMap streamConfigurationMap,
            CameraCharacteristics cameraCharacteristics,
            Resolution resolutionSurface,
            RatioData ratioData,
            boolean isCameraVertical) {

        if (streamConfigurationMap == null) {
            Console.error(getClass(), "streamConfigurationMap == null");
            return;
        }

        Size[] sizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);

        if (sizes == null) {
            Console.error(getClass(), "sizes == null");
            return;
        }

        List<Size> sizeList = Arrays.asList(sizes);
        this.mResolutionsSurface = sizesToResolutions(sizeList, true);

        this.mFoundRatioNames = getAvailableRatioNames(mResolutionsSurface);
        this.mSurfaceResolution = resolutionSurface;
        this.mCameraCharacteristics = cameraCharacteristics;
        this.mAppCompatActivity = appCompatActivity;
        this.mContext = appCompatActivity.getApplicationContext();

        this.mResolutionPreview =
                getResolutionPreview(this.mResolutionsSurface, this.mSurfaceResolution);

        setResolutionVideoByRatio(ratioData, isCameraVertical);
    }

    /**
     * When isCameraVertical is true, a Size of 1920x1080 gives width 1080 and height 1920;
     * otherwise the dimensions are copied unchanged.
     */
    private Resolution getResolution(Size size, boolean isCameraVertical) {
        if (size == null) {
            return null;
        }

        int width;
        int height;

        if (isCameraVertical) {
            width = size.getHeight();
            height = size.getWidth();
        } else {
            width = size.getWidth();
            height = size.getHeight();
        }

        Resolution resolution = new Resolution();
        resolution.setWidth(width);
        resolution.setHeight(height);

        return resolution;
    }

    private List<Resolution> sizesToResolutions(List<Size> sizes, boolean isCameraVertical) {
        if (sizes == null || sizes.size() == 0) {
            return null;
        }

        List<Resolution> resolutions = new ArrayList<>();
        Resolution resolution;
        for (Size size: sizes) {
            resolution = getResolution(size, isCameraVertical);

            if (resolution == null) {
                continue;
            }

            resolutions.add(resolution);
        }

        return  resolutions;
    }

    public Resolution getResolutionPreview() {
        return this.mResolutionPreview;
    }

    public Resolution getResolutionVideo() {
        return this.mResolutionVideo;
    }

    /**
     * Can be called again later to recompute mResolutionVideo for other ratio data. It logs and
     * keeps the old value when there is no preview yet or ratioData is null.
     */
    public void setResolutionVideoByRatio(RatioData ratioData, boolean isCameraVertical) {
        if (this.mResolutionPreview == null || ratioData == null) {
            Console.error(getClass(), "mResolutionPreview == null || ratioData == null");
            return;
        }

        setResolutionVideo(this.mResolutionPreview, ratioData, isCameraVertical);
    }
}
