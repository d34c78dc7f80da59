/*
 * Finds preview and video Resolutions among camera sizes by naming their aspect ratios.
 * getResolutionRatio labels a size by dividing its larger side by its smaller one and rounding,
 * and getResolutionsByRatio filters a list by such a label. getAvailableRatioNames reports which
 * searched labels occur, getResolutionPreview picks the preview, and setResolutionVideo derives
 * the video size through VideoResolutionHelper. getResolutionNearTarget uses ResolutionChooser,
 * which reads the screen height from mAppCompatActivity, so a subclass must set that field first.
 */
package mobi.cylerix.cameraGL.main.utils;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.cameraGL.R;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Numbers;
import mobi.cylerix.cameraGL.tools.Resolution;
import mobi.cylerix.cameraGL.tools.Screen;
import mobi.cylerix.cameraGL.tools.Text;

public class CameraResolutionsBase_OLD {

    public static final String RATIO_43 = "4:3"; // 1.33
    public static final String RATIO_169 = "16:9"; // 1.78
    public static final String RATIO_11 = "1:1"; // 1.0
    public static final String RATIO_34 = "3:4";
    public static final String RATIO_32 = "3:2"; // 1.50
    public static final String RATIO_53 = "5:3"; // 1.67
    public static final String RATIO_54 = "5:4"; // 1.25

    /**
     * Searched labels, in the order they appear in getFoundRatioNames. 16:9 and 1:1 are not
     * searched; 1:1 is appended afterwards by getAvailableRatioNames.
     */
    private static final List<String> mLookingForRatioNames;

    static {
        mLookingForRatioNames = new ArrayList<>();
        mLookingForRatioNames.add(RATIO_54);
        mLookingForRatioNames.add(RATIO_43);
        mLookingForRatioNames.add(RATIO_32);
        mLookingForRatioNames.add(RATIO_53);
    }

    protected static final boolean mIsCameraVertical = true;

    protected int mResolutionType;
    protected Resolution mResolutionPreview;
    protected Resolution mResolutionVideo;
    protected Resolution mSurfaceResolution;

    protected AppCompatActivity mAppCompatActivity;
    protected Context mContext;

    protected List<String> mFoundRatioNames;

    /**
     * Tracks, over a series of check calls, the Resolution whose height differs least from the
     * screen height. clear must be called before reusing an instance for a new series.
     */
    private class ResolutionChooser {

        private int mDifferenceHeightLast;
        private int mScreenHeight;
        private boolean mIsResolutionSelected;
        private Resolution mResolutionSelected;

        /**
         * The screen height comes from Screen, built with the activity and the action bar size
         * attribute.
         */
        public ResolutionChooser(AppCompatActivity appCompatActivity) {
            mScreenHeight = new Screen(
                    appCompatActivity,
                    R.attr.actionBarSize
            ).getHeight();
        }

        /**
         * Keeps the candidate whose height is closest to the screen height. The first candidate
         * is always taken when nothing is chosen yet.
         */
        public void check(Resolution resolution) {

            int difference = Math.abs(mScreenHeight - resolution.getHeight());

            if (!mIsResolutionSelected ||
                    difference < mDifferenceHeightLast) {
                mDifferenceHeightLast = difference;
                this.mResolutionSelected = resolution;
                mIsResolutionSelected = true;
            }
        }

        public void clear() {
            mDifferenceHeightLast = 0;
            mIsResolutionSelected = false;
            mResolutionSelected = null;
        }

        public Resolution get() {
            return this.mResolutionSelected;
        }

        /**
         * True once check has accepted a candidate since construction or the last clear.
         */
        public boolean is() {
            return mIsResolutionSelected;
        }

    }

    /**
     * Keeps each nonempty label that at least one resolution matches, in input order. The
     * temporary match list is cleared after the test, which leaves resolutionsAll untouched.
     */
    private List<String> getAvailableRatioNames(
            List<Resolution> resolutionsAll,
            List<String> ratioNamesAll) {

        List<String> ratioNamesAvailable = new ArrayList<>();
        List<Resolution> ratioResolutions;
        boolean isAvailable;

        for (String ratioName: ratioNamesAll) {
            if (Text.isEmpty(ratioName)) {
                continue;
            }

            ratioResolutions = getResolutionsByRatio(resolutionsAll, ratioName);
            isAvailable = (ratioResolutions != null && ratioResolutions.size() != 0);

            if (isAvailable) {
                ratioResolutions.clear();
                ratioNamesAvailable.add(ratioName);
            }
        }

        return ratioNamesAvailable;
    }

    /**
     * Scales the first resolution so that its width equals the surface width, and the height
     * follows by the same factor. For example, 1000x2000 with a surface 500 wide gives a factor of
     * 0.5 and a result of 500x1000. Other entries are ignored.
     */
    private Resolution getResolutionCameraScaled(
            List<Resolution> resolutions,
            Resolution resolutionSurface) {

        if (resolutions == null || resolutions.size() == 0) {
            return null;
        }

        Resolution resolutionCamera = resolutions.get(0);

        float ratio = (float) resolutionSurface.getWidth() / (float) resolutionCamera.getWidth();
        int width = (int) ((float)resolutionCamera.getWidth() * ratio);
        int height = (int) ((float)resolutionCamera.getHeight() * ratio);

        return new Resolution(width, height);
    }

    /**
     * Walks the list from the end twice. The first pass considers only sizes whose width equals
     * the surface width. If none is found, the second pass considers sizes wider than the surface
     * and sets their width to the surface width in place, so the caller's entries change. In each
     * pass the chooser keeps the candidate with height closest to the screen; on a tie it keeps
     * the later list entry. Returns null when neither pass finds a candidate or the surface has a
     * zero side.
     */
    private Resolution getResolutionNearTarget(
            List<Resolution> resolutions,
            Resolution resolutionSurface) {

        if (resolutions == null ||
                resolutions.size() == 0 ||
                resolutionSurface == null ||
                resolutionSurface.getWidth() == 0 ||
                resolutionSurface.getHeight() == 0) {
            return null;
        }

        int size = resolutions.size();
        ResolutionChooser resolutionChooser = new ResolutionChooser(mAppCompatActivity);

        Resolution resolution;
        for (int i = size - 1; i >= 0; i--) {
            resolution = resolutions.get(i);

            if (resolution.getWidth() == resolutionSurface.getWidth()) {
                resolutionChooser.check(resolution);
            }
        }

        if (resolutionChooser.is()) {
            return resolutionChooser.get();
        }

        resolutionChooser.clear();

        for (int i = size - 1; i >= 0; i--) {
            resolution = resolutions.get(i);

            if (resolution.getWidth() > resolutionSurface.getWidth()) {
                resolution.setWidth(resolutionSurface.getWidth());

                resolutionChooser.check(resolution);
            }
        }

        if (resolutionChooser.is()) {
            return resolutionChooser.get();
        }

        resolutionChooser.clear();

        return null;
    }

    /**
     * Divides the larger side by the smaller, so 1920x1080 and 1080x1920 both give about 1.778,
     * which rounds to "1.78" and means 16:9. A zero side, or a value not listed below, gives an
     * empty label that getResolutionsByRatio never matches. The quotient is at least 1, so 3:4 is
     * never returned.
     */
    private String getResolutionRatio(int width, int height) {

        if (width == 0 || height == 0) {
            return "";
        }

        float ratio;

        if (height > width) {

            ratio = (float) height / (float) width;

        } else {

            ratio = (float) width / (float) height;
        }

        String roundedRatio = Numbers.roundToTwoPlaces(ratio);

        String ratioName = "";

        switch (roundedRatio) {
            case "1.78":
                ratioName = RATIO_169;
                break;
            case "1.67":
                ratioName = RATIO_53;
                break;
            case "1.50":
                ratioName = RATIO_32;
                break;
            case "1.33":
                ratioName = RATIO_43;
                break;
            case "1.25":
                ratioName = RATIO_54;
                break;
            case "1.00":
                ratioName = RATIO_11;
                break;
            default:
                break;
        }

        return ratioName;
    }

    /**
     * Returns null when none of the searched labels occur. Otherwise 1:1 is appended after them,
     * whether or not a square size exists.
     */
    protected List<String> getAvailableRatioNames(List<Resolution> resolutionsAll) {
        List<String> ratioNamesFound =
                getAvailableRatioNames(
                        resolutionsAll,
                        mLookingForRatioNames
                );

        if (ratioNamesFound == null || ratioNamesFound.size() == 0) {
            return null;
        }

        ratioNamesFound.add(RATIO_11);
        return ratioNamesFound;
    }

    public List<String> getFoundRatioNames() {
        return this.mFoundRatioNames;
    }

    /**
     * Returns the first entry of resolutions and falls back to getResolutionCameraScaled only when
     * that entry is null. The list must be non-null and nonempty, since get(0) runs before any
     * check.
     */
    protected Resolution getResolutionPreview(
            List<Resolution> resolutions,
            Resolution resolutionSurface) {

        Resolution resolutionCamera = resolutions.get(0);

        resolutionCamera = (resolutionCamera == null) ?
                getResolutionCameraScaled(resolutions, resolutionSurface) :
                resolutionCamera;

        return resolutionCamera;
    }

    /**
     * An empty ratio label is treated as 4:3. The matching entries are the same objects as in the
     * input, kept in input order, and each match is logged.
     */
    protected List<Resolution> getResolutionsByRatio(
            List<Resolution> resolutions,
            String ratio) {

        if (resolutions == null || resolutions.size() == 0) {
            return null;
        }

        String ratioCompare = (Text.isEmpty(ratio)) ? RATIO_43 : ratio;
        List<Resolution> resolutionsRatio = new ArrayList<>();

        for (Resolution resolution: resolutions) {
            String ratioRat = getResolutionRatio(
                    resolution.getWidth(),
                    resolution.getHeight()
            );

            if (Text.isNotEmpty(ratioRat) && ratioRat.equals(ratioCompare)) {
                resolutionsRatio.add(resolution);

                Console.info("RAT: " + ratioCompare + " , RESOL: " +
                        resolution.getWidth() + " x " + resolution.getHeight());
            }
        }

        return resolutionsRatio;
    }

    /**
     * Replaces mResolutionVideo with whatever VideoResolutionHelper derives from the given
     * resolution, ratio data and orientation.
     */
    protected void setResolutionVideo(
            Resolution resolution,
            RatioData ratioData,
            boolean isCameraVertical) {

        this.mResolutionVideo = new VideoResolutionHelper().getResolutionVideo(
                resolution,
                ratioData,
                isCameraVertical
        );
    }

}
