/*
 * Holds lists of RatioModel candidates for preview and video and chooses in each the model whose
 * height-to-width ratio is closest to a target. Subclasses supply Resolution lists through
 * setRatiosPreview and setRatiosVideo. Each list is converted to RatioModels, sorted with
 * ComparatorRatioModel and searched by getPreviewSize, and the winners are exposed through
 * getPreviewRatioModel and getVideoRatioModel. mIsPortait is fixed to IS_CAMERA_VERTICAL, so the
 * target width and height are always swapped before comparing.
 */
package mobi.cylerix.cameraGL.main.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.cylerix.cameraGL.main.comparators.ComparatorRatioModel;
import mobi.cylerix.cameraGL.main.model.RatioModel;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;

public class CameraResolutionsBase {

    protected static final boolean IS_CAMERA_VERTICAL = true;
    protected RatioModel mRatioPreview;
    protected RatioModel mRatioVideo;
    private boolean mIsPortait = IS_CAMERA_VERTICAL;
    protected List<RatioModel> mRatiosPreview;
    protected List<RatioModel> mRatiosVideo;

    /**
     * With w 1080 and h 1920, the swap makes the target 1920/1080 ≈ 1.778, so a model with height
     * 1920 and width 1080 scores a difference of 0. The strict "<" keeps the earlier of equally
     * close models in sorted order, and an empty list yields null.
     */
    private RatioModel getPreviewSize(
            boolean isCameraVertical,
            int targetW,
            int targetH,
            List<RatioModel> ratios) {

        if (isCameraVertical) {
            int tmp = targetW;
            targetW = targetH;
            targetH = tmp;
        }

        float targetRatio =  (float) targetW / (float) targetH;
        float ratioDifMin = Float.MAX_VALUE;
        float ratioDifNew;
        float ratio;

        RatioModel ratioModelOptimal = null;

        for (RatioModel ratioModel: ratios) {
            ratio = (float) ratioModel.getHeight() / (float) ratioModel.getWidth();
            ratioDifNew = Math.abs(targetRatio - ratio);

            if (ratioDifNew < ratioDifMin) {
                ratioModelOptimal = ratioModel;
                ratioDifMin = ratioDifNew;
            }
        }

        return ratioModelOptimal;
    }

    /**
     * Returns the first preview model with the given ratioX and ratioY; when none matches, it
     * returns the first preview model in sorted order.
     */
    private RatioModel getRatioModelByRatio(int ratioX, int ratioY) {
        for (RatioModel ratioModel: mRatiosPreview) {

            if (ratioModel.getRatioX() == ratioX &&
                    ratioModel.getRatioY() == ratioY) {
                return ratioModel;
            }
        }

        return (mRatiosPreview == null) ? null : mRatiosPreview.get(0);
    }

    private List<RatioModel> getRatiosList(List<Resolution> resolutions) {
        List<RatioModel> ratios = new ArrayList<>();

        for (Resolution resolution: resolutions) {
            ratios.add(
                    new RatioModel(
                            resolution.getWidth(),
                            resolution.getHeight()
                    )
            );
        }

        return ratios;
    }

    private void sort(List<RatioModel> ratios) {
        if (ratios == null || ratios.size() == 0) {
            return;
        }

        Collections.sort(
                ratios,
                new ComparatorRatioModel()
        );
    }

    public RatioModel getPreviewRatioModel() {
        return this.mRatioPreview;
    }

    public RatioModel getVideoRatioModel() {
        return this.mRatioVideo;
    }

    /**
     * A null list leaves the earlier preview state untouched. Otherwise the converted, sorted list
     * replaces mRatiosPreview before the best match is chosen and logged.
     */
    protected void setRatiosPreview(List<Resolution> resolutions, int w, int h) {
        if (resolutions == null) {
            return;
        }

        this.mRatiosPreview = getRatiosList(resolutions);
        sort(this.mRatiosPreview);
        this.mRatioPreview = getPreviewSize(
                mIsPortait,
                w,
                h,
                this.mRatiosPreview
        );

        Console.info(getClass(), "RATIO PREVIEW: " +
                this.mRatioPreview.getWidth() + " x " +
                this.mRatioPreview.getHeight() + " , " +
                this.mRatioPreview.getRatioName());
    }

    /**
     * Same steps as setRatiosPreview, applied to the video fields and without logging.
     */
    protected void setRatiosVideo(List<Resolution> resolutions, int w, int h) {
        if (resolutions == null) {
            return;
        }

        this.mRatiosVideo = getRatiosList(resolutions);
        sort(this.mRatiosVideo);
        this.mRatioVideo = getPreviewSize(
                mIsPortait,
                w,
                h,
                this.mRatiosVideo
        );
    }

}
