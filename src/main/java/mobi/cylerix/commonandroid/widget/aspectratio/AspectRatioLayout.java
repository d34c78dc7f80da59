package mobi.cylerix.commonandroid.widget.aspectratio;

/** A layout that keeps an aspect ratio (AspectRatioLayoutHelper). */
public interface AspectRatioLayout {

    /** DEFAULT: the measure spec's size; PARENT: the parent's measured size. The order matches the measureMode attribute. */
    enum MeasureMode { DEFAULT, PARENT }

    float getAspectRatioHeight();

    float getAspectRatioWidth();

    MeasureMode getMeasureMode();

    boolean isAspectRatioEnabled();

    void setAspectRatio(float aspectRatioWidth, float aspectRatioHeight);

    void setAspectRatioEnabled(boolean isEnabled);

    void setAspectRatioHeight(float aspectRatioHeight);

    void setAspectRatioWidth(float aspectRatioWidth);

    void setMeasureMode(MeasureMode measureMode);
}
