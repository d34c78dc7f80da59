/*
 * A mutable holder for an integer crop size and offsets and for float horizontal and vertical
 * scale factors. There is no constructor, so every field reads 0 until its setter is called, and
 * an unset scale reads as 0 rather than 1.
 */
package mobi.cylerix.cameraGL.main.model;

public class RatioParameters
{
    private int mHeight;
    private int mWidth;
    /**
     * Offsets are stored as whole pixels.
     */
    private int mTranslateX;
    private int mTranslateY;

    private float mScaleX;
    private float mScaleY;

    public int getHeight()
    {
        return mHeight;
    }

    public float getScaleX()
    {
        return mScaleX;
    }

    public float getScaleY()
    {
        return mScaleY;
    }

    public int getTranslateX()
    {
        return mTranslateX;
    }

    public int getTranslateY()
    {
        return mTranslateY;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public void setHeight(int height)
    {
        mHeight = height;
    }

    public void setScaleX(float scaleX)
    {
        mScaleX = scaleX;
    }

    public void setScaleY(float scaleY)
    {
        mScaleY = scaleY;
    }

    public void setTranslateX(int translateX)
    {
        mTranslateX = translateX;
    }

    public void setTranslateY(int translateY)
    {
        mTranslateY = translateY;
    }

    public void setWidth(int width)
    {
        mWidth = width;
    }
}
