/*
 * Computes where a rectangle of the given ratio sits centred inside the view and how far the
 * camera texture must be stretched to fill it. It stores the translate, scale and size values back
 * into the RatioData. Subclasses fill the protected size fields before calling.
 */
package mobi.cylerix.cameraGL.main.utils;

import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.tools.ResolutionFloat;

public class RatioHelper {

    protected int mHeightCamera;
    protected int mHeightView;
    protected boolean mIsFullScreen;
    protected float mScreenRatio;
    protected int mWidthCamera;
    protected int mWidthView;
    protected int mWidthVideo;
    protected int mHeightVideo;
    protected CameraModes.Direction mCameraDirection;

    /**
     * Shrinks both sides by the same factor, and only when the width exceeds widthMax; the height
     * is not limited.
     */
    private ResolutionFloat getSizesScaled(final float widthMax, final float sizeWidth, final float sizeHeight) {
        float ratio = 1f;
        if (sizeWidth > widthMax) {
            ratio = widthMax / sizeWidth;
        }
        return new ResolutionFloat(
                sizeWidth * ratio,
                sizeHeight * ratio);
    }

    /**
     * Passes a screen size of 0, so a 0:0 full-screen ratio comes out as 0x0, which RatioAnimation
     * rejects.
     */
    public void setRatioParameters(final RatioData ratio) {
        setRatioParameters(
                ratio,
                mWidthCamera,
                mHeightCamera,
                mWidthView,
                mHeightView,
                0,
                0);
    }

    public void setRatioParameters(final RatioData ratio,
                                   final int widthCamera,
                                   final int heightCamera,
                                   final int widthView,
                                   final int heightView,
                                   final int screenWidth,
                                   final int screenHeight) {
        int ratioX = ratio.getRatioX();
        int ratioY = ratio.getRatioY();
        float currentWidth;
        float currentHeight;
        // On a 1080x1920 view, 16:9 gives 1080x607.5. For 3:4 the full height gives 1440 wide,
        // which is shrunk to 1080x1440. For 9:16 the width works out to exactly 1080, so no
        // shrinking happens and the result is 1080x1920.
        boolean isFullScreen = ratioX == 0 && ratioY == 0;
        if (isFullScreen) {
            currentWidth = (float) screenWidth;
            currentHeight = (float) screenHeight;
        } else if (ratioX == ratioY) {
                currentWidth = (float) widthView;
                currentHeight = currentWidth;
        } else { // ratio in list
            if (ratioX > ratioY) {
                currentWidth = widthView;
                currentHeight = currentWidth * (float) ratioY / (float) ratioX;
            } else {
                ResolutionFloat sizeScaled = getSizesScaled(
                        widthView,
                        (float) ratioX * (float) heightView / (float) ratioY,
                        (float) heightView
                );
                currentWidth = sizeScaled.getWidth();
                currentHeight = sizeScaled.getHeight();
            }
        }
        // The camera size cancels out, so scaleX is about widthView / currentWidth after int
        // truncation. For 1080x1440 in 1080x1920 this gives scaleX 1 and scaleY about 1.33; a zero
        // current size yields an infinite or NaN float.
        float scaleX = (float) (int) ((float) widthCamera * (widthView / (float) widthCamera)) / currentWidth;
        float scaleY = (float) (int) ((float) heightCamera * (heightView / (float) heightCamera)) / currentHeight;
        // Centres the rectangle; in the 1080x1440 example, translateX is 0 and translateY is 960 -
        // 720 = 240.
        float translateX = (float) widthView * 0.5f - currentWidth * 0.5f;
        float translateY = (float) heightView * 0.5f - currentHeight * 0.5f;
        ratio.setTranslateX(translateX);
        ratio.setTranslateY(translateY);
        ratio.setScaleX(scaleX);
        ratio.setScaleY(scaleY);
        ratio.setWidth(currentWidth);
        ratio.setHeight(currentHeight);
    }
}
