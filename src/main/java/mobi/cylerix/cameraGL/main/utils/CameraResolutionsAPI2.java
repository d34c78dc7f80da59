/*
 * Builds preview candidates from a camera2 StreamConfigurationMap and lets the base class pick the
 * one whose aspect best matches the screen. The constructor takes the SurfaceTexture output sizes
 * and converts each Size into a Resolution with width and height swapped. It then passes that list
 * with the screen dimensions to setRatiosPreview, which fills mRatioPreview. If the map or its
 * sizes are null, an error is logged and nothing is stored.
 */
package mobi.cylerix.cameraGL.main.utils;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;

@TargetApi(21)
public class CameraResolutionsAPI2
    extends CameraResolutionsBase {

    public CameraResolutionsAPI2 (
            StreamConfigurationMap streamConfigurationMap,
            Resolution resolutionScreen) {
        previewResolutions(streamConfigurationMap, resolutionScreen);
    }

    /**
     * Swaps the axes, so a Size of 1920x1080 becomes a Resolution with width 1080 and height 1920.
     */
    private Resolution getResolution(Size size) {
        if (size == null) {
            return null;
        }

        int width = size.getHeight();
        int height = size.getWidth();

        Resolution resolution = new Resolution();
        resolution.setWidth(width);
        resolution.setHeight(height);

        return resolution;
    }

    private void previewResolutions(StreamConfigurationMap map, Resolution resolutionScreen) {
        if (map == null) {
            Console.error(getClass(), "streamConfigurationMap == null");
            return;
        }

        Size[] sizes = map.getOutputSizes(SurfaceTexture.class);

        if (sizes == null) {
            Console.error(getClass(), "sizes == null");
            return;
        }

        List<Size> sizeList = Arrays.asList(sizes);
        List<Resolution> resolutions = sizesToResolutions(sizeList);
        setRatiosPreview(resolutions, resolutionScreen.getWidth(), resolutionScreen.getHeight());
    }

    /**
     * Null or empty input gives null, which setRatiosPreview treats as nothing to do.
     */
    private List<Resolution> sizesToResolutions(List<Size> sizes) {
        if (sizes == null || sizes.size() == 0) {
            return null;
        }

        List<Resolution> resolutions = new ArrayList<>();

        Resolution resolution;
        for (Size size: sizes) {
            resolution = getResolution(size);

            if (resolution == null) {
                continue;
            }

            resolutions.add(resolution);
        }

        return  resolutions;
    }

    /**
     * Copies the chosen model's width and height into a new Resolution. mRatioPreview is set only
     * when the constructor found sizes, so this relies on a construction that got that far.
     */
    public Resolution getResolutionPreview() {
        return new Resolution(this.mRatioPreview.getWidth(), this.mRatioPreview.getHeight());
    }

    /**
     * No video size is derived from the stream map, so this returns null.
     */
    public Resolution getResolutionVideo() {
        return null;
    }
}
