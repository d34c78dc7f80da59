package mobi.cylerix.camera.tools;

import mobi.cylerix.camera.model.ResolutionModel;

public class Ratio {
    private int mWidthMax;
    private int mHeightMax;
    private boolean mIsPortrait;

    public Ratio() {
    }

    public Ratio(int maxWidth, int maxHeight) {
        mWidthMax = maxWidth;
        mHeightMax = maxHeight;
        mIsPortrait = maxHeight > maxWidth;
    }

    public ResolutionModel getResolution(int ratioX, int ratioY) {
        float wMax = (float) mWidthMax;

        // fit to the max width, shrink to the max height if needed
        float w = wMax;
        // Integer arithmetic runs before the float conversion: 1080 * 16 / 9 = 1920, and 1000 * 4
        // / 3 = 1333 truncated. A zero ratioX throws.
        float h = mWidthMax * ratioY / ratioX;

        if (h > mHeightMax) {
            // The float scale keeps the width proportional. For example, h=1920 with max 1600
            // gives w *= 0.833.
            float scale = mHeightMax / h;

            w *= scale;
            h = mHeightMax;
        }

        return new ResolutionModel((int) w, (int) h);
    }

    public ResolutionModel getResolutionParent(int ratioX, int ratioY) {
        float hMax = (float) mHeightMax;

        // fit to the max height, shrink to the max width if needed
        float h = hMax;
        // Also integer arithmetic; a zero ratioY throws.
        float w = mHeightMax * ratioX / ratioY;

        if (w > mWidthMax) {
            float scale = mWidthMax / w;

            h *= scale;
            w = mWidthMax;
        }

        return new ResolutionModel((int) w, (int) h);
    }

    public void set(int width, int height) {
        mWidthMax = width;
        mHeightMax = height;
        mIsPortrait = mHeightMax > mWidthMax;
    }
}
