/*
 * Supplies aspect-ratio inputs: a ratio value, the side it applies to, an inverse flag, and width
 * and height factors.
 */
package layout.ratio;

import mobi.cylerix.commonandroid.widget.newaspectratio.AspectRatioLayout.DimensionRatioSide;

public interface DimensionRatioSource {
    boolean getDimensionRatioInverse();

    DimensionRatioSide getDimensionRatioSide();

    float getDimensionRatioValue();

    float getHeightFactor();

    float getWidthFactor();
}
