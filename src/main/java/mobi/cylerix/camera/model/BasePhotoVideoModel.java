/*
 * Holds common size and ratio state for a captured size: subclasses fill in width and height, then
 * derive the reduced ratio and its "X:Y" name. Preview sizes are set separately.
 */
package mobi.cylerix.camera.model;

public class BasePhotoVideoModel {

    protected int mHeight, mHeightPreview;

    protected String mRatioName;

    protected float mRatioX, mRatioY;

    protected int mWidth, mWidthPreview;

    /**
     * Finds the greatest common divisor by repeated subtraction and expects positive inputs;
     * gcd(12, 8) goes to gcd(4, 8), then gcd(4, 4), and returns 4.
     */
    private int gcd(int a, int b) {

        return (a == b ? a : (a > b ? gcd(a - b, b) : gcd(a, b - a)));

    }

    public ResolutionModel get() {

        return new ResolutionModel(mWidth, mHeight);

    }

    public int getHeight() {

        return mHeight;

    }

    public ResolutionModel getPreview() {

        return new ResolutionModel(mWidthPreview, mHeightPreview);

    }

    public String getRatioName() {

        return mRatioName;

    }

    public float getRatioX() {

        return mRatioX;

    }

    public float getRatioY() {

        return mRatioY;

    }

    public int getWidth() {

        return mWidth;

    }

    /**
     * Preview sizes stay 0 until this runs, so getPreview gives 0 by 0 before then.
     */
    public void setPreview(int widthPreview, int heightPreview) {

        mWidthPreview = widthPreview;

        mHeightPreview = heightPreview;

    }

    /**
     * Divides both sides by their gcd, so 1920 by 1080 with gcd 120 gives 16 and 9.
     */
    protected void setRatioBySizes(int width, int height) {

        int gcd = gcd(width, height);

        mRatioX = (float)width / (float)gcd;

        mRatioY = (float)height / (float)gcd;

    }

    protected void setRatioName(int ratioX, int ratioY) {

        mRatioName = String.valueOf(ratioX) + ":" + String.valueOf(ratioY);

    }

}
