/*
 * Holds an aspect ratio, and optionally the pixel sizes it came from, with a name such as "4:3"
 * built from the integer parts of the ratio.
 */
package mobi.cylerix.camera.model;

public class RatioModel {

    private int mWidth, mHeight;

    private float mRatioX, mRatioY;

    private String mRatioName;

    private boolean mIsDummy;

    public RatioModel() {



    }

    public RatioModel(int width, int height) {

        setSizes(width, height);

    }

    /**
     * The two ints go to set(), so they become the ratio itself rather than width and height,
     * which stay 0.
     */
    public RatioModel(int width, int height, boolean isDummy) {

        set(width, height);

        mIsDummy = isDummy;

    }

    private String getRatioName(int ratioX, int ratioY) {

        return String.valueOf(ratioX) + ":" + String.valueOf(ratioY);

    }

    private int gcd(int a, int b) {

        return (a == b ? a : (a > b ? gcd(a - b, b) : gcd(a, b - a)));

    }

    /**
     * Reduces the sizes by their gcd, so 640 by 480 with gcd 160 becomes ratio 4 and 3, named
     * "4:3".
     */
    private void setRatioBySizes(int width, int height) {

        int gcd = gcd(width, height);

        float ratioX = (float)width / (float)gcd;

        float ratioY = (float)height / (float)gcd;

        mRatioName = getRatioName((int)ratioX, (int)ratioY);

        mRatioX = ratioX;

        mRatioY = ratioY;

    }

    public int getHeight() {

        return mHeight;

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

    public boolean isDummy() {

        return mIsDummy;

    }

    /**
     * Swaps the two ratio sides and rebuilds the name, so "4:3" becomes "3:4"; width and height
     * are not swapped.
     */
    public void reverse() {

        float ratioX = mRatioX;

        mRatioX = mRatioY;

        mRatioY = ratioX;

        mRatioName = getRatioName((int)mRatioX, (int)mRatioY);

    }

    /**
     * Stores the ratio as given without reducing it, so set(8, 6) keeps the name "8:6".
     */
    public void set(int ratioX, int ratioY) {

        mRatioName = getRatioName(ratioX, ratioY);

        mRatioX = ratioX;

        mRatioY = ratioY;

    }

    public void setSizes(int width, int height) {

        mWidth = width;

        mHeight = height;

        setRatioBySizes(width, height);

    }

    @Override
    public String toString() {

        return "RatioModel{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mRatioX=" + mRatioX +
                ", mRatioY=" + mRatioY +
                ", mRatioName='" + mRatioName + '\'' +
                ", mIsDummy=" + mIsDummy +
                '}';

    }

}
