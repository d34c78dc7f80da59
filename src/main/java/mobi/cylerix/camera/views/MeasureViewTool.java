/*
 * Computes the exact size a camera preview view should measure to, from the preview resolution and
 * the parent's measure specs. setPreviewSizes and setScaleType configure it, then a view's
 * onMeasure calls setOnMeasure. The result is read back through getWidth and getHeight as measure
 * specs ready to pass on. UP scales the preview to cover the parent, and DOWN takes its size from
 * the resolution Ratio returns for the preview's aspect ratio.
 */
package mobi.cylerix.camera.views;

import android.view.View;

import mobi.cylerix.camera.model.RatioModel;
import mobi.cylerix.camera.model.ResolutionModel;
import mobi.cylerix.camera.model.ScaleType;
import mobi.cylerix.camera.tools.Ratio;

public class MeasureViewTool {
    // values
    private int mWidthPreview;
    /**
     * Zero until setPreviewSizes runs; while either is zero, setOnMeasure passes the specs through
     * unchanged.
     */
    private int mHeightPreview;

    // result
    protected int mWidth;
    /**
     * Hold measure specs, a size packed together with a mode, not plain pixel sizes.
     */
    protected int mHeight;

    private int mMeasureWidth;
    private int mMeasureHeight;

    private ScaleType mScaleType = ScaleType.DOWN;
    private Ratio mRatio = new Ratio();
    private RatioModel mRatioModel = new RatioModel();

    /**
     * Takes the larger of the two parent-to-preview ratios, so the scaled preview covers both
     * parent dimensions and overflows one; setOnMeasure only calls this with positive preview
     * sizes.
     */
    private float getScaleUp(int widthPreview, int heightPreview, int widthMeasure, int heightMeasure) {
        float scaleWidth = (float) widthMeasure / widthPreview;
        float scaleHeight = (float) heightMeasure / heightPreview;

        float scale;

        if (scaleWidth > scaleHeight) {
            scale = scaleWidth;
        } else {
            scale = scaleHeight;
        }
        return scale;
    }

    private void setDimensionDown(int widthPreview, int heightPreview, int widthMeasure, int heightMeasure) {
        mRatioModel.setSizes(widthPreview, heightPreview);
        mRatio.set(widthMeasure, heightMeasure);
        // The ratio values are truncated to int before the resolution lookup.
        ResolutionModel resolutionModel = mRatio.getResolution((int) mRatioModel.getRatioX(), (int) mRatioModel.getRatioY());
        mMeasureWidth = resolutionModel.getWidth();
        mMeasureHeight = resolutionModel.getHeight();
    }

    private void setDimensionUp(int widthPreview, int heightPreview, int widthMeasure, int heightMeasure) {
        float scale = getScaleUp(widthPreview, heightPreview, widthMeasure, heightMeasure);
        // E.g. preview 1080x1920 in a 1080x2160 parent gives ratios 1.0 and 1.125, scale 1.125 and
        // a result of 1215x2160.
        mMeasureWidth = (int) (widthPreview * scale);
        mMeasureHeight = (int) (heightPreview * scale);
    }

    /**
     * Gets the height.
     *
     * @return the height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Gets the width.
     *
     * @return the width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Sets the on measure.
     *
     * @param widthMeasureSpec   the width measure spec
     * @param heightMeasureSpec  the height measure spec
     */
    public void setOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any other scale type, or missing preview sizes, keeps the incoming specs as the result.
        if (mWidthPreview > 0 && mHeightPreview > 0) {
            if (mScaleType == ScaleType.UP) {
                int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

                setDimensionUp(mWidthPreview, mHeightPreview, parentWidth, parentHeight);

                // EXACTLY forces the view to the computed size even when it exceeds the parent.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMeasureWidth, View.MeasureSpec.EXACTLY);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMeasureHeight, View.MeasureSpec.EXACTLY);
            } else if (mScaleType == ScaleType.DOWN) {
                int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

                setDimensionDown(mWidthPreview, mHeightPreview, parentWidth, parentHeight);

                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMeasureWidth, View.MeasureSpec.EXACTLY);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMeasureHeight, View.MeasureSpec.EXACTLY);
            }
        }
        mWidth = widthMeasureSpec;
        mHeight = heightMeasureSpec;
    }

    /**
     * Sets the preview sizes.
     *
     * @param width        the width
     * @param height       the height
     * @param isPortrait   the is portrait
     */
    public void setPreviewSizes(int width, int height, boolean isPortrait) {

        // When not portrait the pair is swapped, so a 1920x1080 input is stored as width 1080 and
        // height 1920.
        if (isPortrait) {
            mWidthPreview = width;
            mHeightPreview = height;
        } else {
            mWidthPreview = height;
            mHeightPreview = width;
        }
    }

    /**
     * Sets the scale type.
     *
     * @param scaleType   the new scale type
     */
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;

    }
}
