/*
 * Plain holder for one aspect ratio: its two integer parts and their quotient, a display name and
 * id, and the rectangle and scale factors that RatioHelper or Ratios write into it. Parts of 0:0
 * mark the full-screen entry.
 */
package mobi.cylerix.cameraGL.main.utils;

public class RatioData {
    private float mHeight;
    private int mId;
    private String mName;
    /**
     * Quotient of the parts; for example, 16:9 gives about 1.778, and it is 0.0 when either part
     * is zero.
     */
    private double mRatio;
    private int mRatioX;
    private int mRatioY;
    private float mScaleX;
    private float mScaleY;
    private float mTranslateX;
    private float mTranslateY;
    private float mWidth;

    public float getHeight() {
        return mHeight;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public double getRatio() {
        return mRatio;
    }

    public int getRatioX() {
        return mRatioX;
    }

    public int getRatioY() {
        return mRatioY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTranslateX() {
        return mTranslateX;
    }

    public float getTranslateY() {
        return mTranslateY;
    }

    public float getWidth() {
        return mWidth;
    }

    /**
     * Changes only the ratio parts and their quotient. The width, height, scale and translate
     * fields keep their earlier values until a setRatioParameters call overwrites them.
     */
    public void set(final int ratioX, final int ratioY) {
        mRatioX = ratioX;
        mRatioY = ratioY;
        mRatio = mRatioX != 0 && mRatioY != 0
                ? (double) mRatioX / (double) mRatioY
                : 0.0;
    }

    /**
     * Same as the two-argument set, plus the name that Ratios compares with equals when selecting
     * and looking up entries.
     */
    public void set(final int ratioX, final int ratioY, final String name) {
        mRatioX = ratioX;
        mRatioY = ratioY;
        mRatio = mRatioX != 0 && mRatioY != 0
                ? (double) mRatioX / (double) mRatioY
                : 0.0;
        mName = name;
    }

    public void setHeight(final float height) {
        mHeight = height;
    }

    public void setId(final int id) {
        mId = id;
    }

    public void setScaleX(final float scaleX) {
        mScaleX = scaleX;
    }

    public void setScaleY(final float scaleY) {
        mScaleY = scaleY;
    }

    public void setTranslateX(final float translateX) {
        mTranslateX = translateX;
    }

    public void setTranslateY(final float translateY) {
        mTranslateY = translateY;
    }

    public void setWidth(final float width) {
        mWidth = width;
    }
}
