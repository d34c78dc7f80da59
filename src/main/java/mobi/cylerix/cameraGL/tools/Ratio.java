package mobi.cylerix.cameraGL.tools;

public class Ratio {
    private int mWidthMax; // pixels, max width of screen
    private int mHeightMax; // pixels, max height of screen

    private boolean mIsPortrait; // whether the height is more than the width or not

    public Ratio() {}
    public Ratio(int widthMax, int heightMax) {// constructor
        set(widthMax, heightMax);
    }

    /**
     * Fits the source aspect to the full max width, then scales both sides down if that is too
     * tall. With max 1080x1920 and source 3x4, height is 1080*4/3 = 1440 and the result is
     * 1080x1440.
     */
    public Resolution getResolution(int widthSrc, int heightSrc) {// get the child resolution
        float height = 0, width = 0;

        // This is int arithmetic, so the fraction is dropped before the float is assigned.
        height = mWidthMax * heightSrc / widthSrc;
        width = mWidthMax;

        if (height > mHeightMax) {
            float a = (float) mHeightMax / height;
            height = mHeightMax;
            width *= a;
        }

        return new Resolution((int) width, (int) height);
    }
    /**
     * Fits to the full max height, using heightSrc/widthSrc for the width. With max 1080x1920 and
     * source 4x3, width is 1920*3/4 = 1440 > 1080, so a = 0.75 and the result is 1080x1440.
     */
    public Resolution getResolutionParent(int widthSrc, int heightSrc) {// get the parent resolution
        float width = 0, height = 0;

        width = mHeightMax * heightSrc / widthSrc;
        height = mHeightMax;

        if (width > mWidthMax) {
            float a = (float) mWidthMax / width;
            width = mWidthMax;
            height *= a;
        }

        return new Resolution((int) width, (int) height);
    }
    public void set(int widthMax, int heightMax) {// method for saving screen resolution
        mWidthMax = widthMax;
        mHeightMax = heightMax;
        mIsPortrait = heightMax > widthMax;
    }
}
