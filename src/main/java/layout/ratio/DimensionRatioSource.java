package layout.ratio;

/**
 * Supplies a ratio value, its side, an inverse flag, and width and height factors.
 */
public interface DimensionRatioSource {
    boolean getDimensionRatioInverse();

    DimensionRatioSide getDimensionRatioSide();

    float getDimensionRatioValue();

    float getHeightFactor();

    float getWidthFactor();
}
