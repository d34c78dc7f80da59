/*
 * Holds a size in pixels and its reduced aspect ratio, computed once in the constructor by
 * dividing width and height by their greatest common divisor; the name is the ratio written as
 * "X:Y".
 */
package mobi.cylerix.cameraGL.main.model;

public class RatioModel
{
    private int mWidth;
    private int mHeight;

    private String mRatioName;

    private float mRatioX;
    private float mRatioY;

    public RatioModel(int width, int height)
    {
        mWidth = width;
        mHeight = height;

        setRatio(mWidth, mHeight);
    }

    private String getRatioName(int ratioX, int ratioY)
    {
        return String.valueOf(ratioX) + ":" + String.valueOf(ratioY);
    }

    /**
     * Euclid's algorithm by repeated subtraction: 1920 and 1080 reduce to 120, giving 16:9. Needs
     * positive inputs.
     */
    private int gcd(int x, int y)
    {
        return x == y ? x : gcd(x > y ? x - y : x, y > x ? y - x : y);
    }

    private void setRatio(int width, int height)
    {
        float gcd = gcd(width, height);

        float ratioX = width / gcd;
        float ratioY = height / gcd;

        mRatioName = getRatioName((int) ratioX, (int) ratioY);

        mRatioX = ratioX;
        mRatioY = ratioY;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public String getRatioName()
    {
        return mRatioName;
    }

    public float getRatioX()
    {
        return mRatioX;
    }

    public float getRatioY()
    {
        return mRatioY;
    }

    public int getWidth()
    {
        return mWidth;
    }
}
