package mobi.cylerix.commonandroid.widget.percent;

/** A layout that takes a percentage of its available size (PercentLayoutHelper). */
public interface PercentLayout {

    /** DEFAULT: the measure spec's size; PARENT: the parent's measured size. The order matches the measureMode attribute. */
    enum MeasureMode { DEFAULT, PARENT }

    MeasureMode getMeasureMode();

    float getPercentHeight();

    float getPercentWidth();

    boolean isPercentEnabled();

    void setMeasureMode(MeasureMode measureMode);

    void setPercentEnabled(boolean isEnabled);

    void setPercentHeight(float percentHeight);

    void setPercentWidth(float percentWidth);

    void setPercentWidthAndHeight(float percentWidth, float percentHeight);
}
