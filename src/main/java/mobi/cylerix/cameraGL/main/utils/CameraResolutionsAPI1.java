/*
 * Builds preview and video size candidates from legacy android.hardware.Camera parameters and
 * hands them to the base class, which picks the one whose aspect best matches a target w by h. The
 * constructor reads the preview keys and then the video keys through getName. It turns each
 * comma-separated "AxB" entry into a Resolution with stringsToResolutions and setResolution, then
 * passes the list to setRatiosPreview or setRatiosVideo, which store the chosen RatioModel in
 * inherited fields. With null parameters nothing is stored, so the inherited getters return null.
 */
package mobi.cylerix.cameraGL.main.utils;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.cameraGL.tools.Numbers;
import mobi.cylerix.cameraGL.tools.Resolution;
import mobi.cylerix.cameraGL.tools.Text;

public class CameraResolutionsAPI1
        extends CameraResolutionsBase {

    /**
     * Keys are tried in array order; the first one with a nonempty value is used and the later
     * ones are ignored.
     */
    protected String[] mNamesVideo = {
            "video-size-values",
            "video-picture-size-values",
            "video-size",
            "preferred-preview-size-for-video"
    };

    protected String[] mNamesPreview = {
            "preview-size-values",
            "supported-live-snapshot-sizes",
            "preview-size"
    };

    protected String[] mNameHRF = {
            "hfr-size-values"
    };

    protected String[] mNamesPicture = {
            "picture-size-values",
            "picture-size"
    };

    public CameraResolutionsAPI1(Camera.Parameters cameraParameters, int w, int h) {

        if(cameraParameters == null) return;

        previewResolutions(cameraParameters, w, h);
        videoResolutions(cameraParameters, w, h);

    }

    private String[] getHFR(Camera.Parameters cameraParameters) {
        return getName(cameraParameters, mNameHRF);
    }

    /**
     * Returns the value of the first key in names whose value is nonempty, split on commas, so
     * "1920x1080,1280x720" gives two entries. Returns null when no key has a value. Spaces around
     * entries are kept as they are.
     */
    private String[] getName(Camera.Parameters cameraParameters, String[] names) {
        if (cameraParameters == null) {
            return null;
        }

        String value;
        for (String name: names) {
            value = cameraParameters.get(name);

            if (Text.isEmpty(value)) {
                continue;
            }

            return value.split(",");
        }

        return null;
    }

    private String[] getNamePicture(Camera.Parameters cameraParameters) {
        return getName(cameraParameters, mNamesPicture);
    }

    private String[] getNamePreview(Camera.Parameters cameraParameters) {
        return getName(cameraParameters, mNamesPreview);
    }

    private String[] getNameVideo(Camera.Parameters cameraParameters) {
        return getName(cameraParameters, mNamesVideo);
    }

    private void previewResolutions(Camera.Parameters cameraParameters, int w, int h) {
        String[] names = getNamePreview(cameraParameters);
        List<Resolution> resolution = stringsToResolutions(names);
        setRatiosPreview(resolution, w, h);
    }

    /**
     * Parses one "AxB" entry: the number before "x" is stored as height and the one after it as
     * width, so "1920x1080" yields width 1080 and height 1920. A part that Numbers.toInteger
     * cannot turn into an Integer becomes 0.
     */
    private void setResolution(String item, Resolution resolution) {
        if (Text.isEmpty(item)) {
            return;
        }

        String[] components = item.split("x");

        if (components == null) {
            return;
        }

        Integer heightInteger = Numbers.toInteger(components[0]);
        Integer widthInteger = Numbers.toInteger(components[1]);

        int height = (heightInteger == null) ? 0 : heightInteger;
        int width = (widthInteger == null) ? 0 : widthInteger;

        resolution.setWidth(width);
        resolution.setHeight(height);
    }

    /**
     * Returns null rather than an empty list for null or empty input, and on null setRatiosPreview
     * and setRatiosVideo return without changing state. Empty entries are skipped, so the result
     * can be shorter than items.
     */
    private List<Resolution> stringsToResolutions(String[] items) {
        if (items == null || items.length == 0) {
            return null;
        }

        List<Resolution> resolutions = new ArrayList<>();
        Resolution resolution;

        for (String item: items) {
            if (Text.isEmpty(item)) continue;

            resolution = new Resolution();
            setResolution(item, resolution);

            resolutions.add(resolution);
        }

        return resolutions;
    }

    private void videoResolutions(Camera.Parameters cameraParameters, int w, int h) {
        String[] names = getNameVideo(cameraParameters);
        List<Resolution> resolution = stringsToResolutions(names);
        setRatiosVideo(resolution, w, h);
    }

    /**
     * Delegates to a fresh VideoResolutionHelper; the video ratios chosen by the constructor are
     * not consulted here.
     */
    public Resolution getResolutionVideo(Resolution resolutionCamera, RatioData ratioData, boolean isCameraVertical) {
        return new VideoResolutionHelper().
                getResolutionVideo(resolutionCamera, ratioData, isCameraVertical);
    }
}
