package app.camera.ui;

/**
 * Immutable pair of a ratio value and a flag marking it inverted.
 */
public final class RatioSettings {

    public final float ratio;
    public final boolean inverse;

    public RatioSettings(float ratio, boolean inverse) {
        this.ratio = ratio;
        this.inverse = inverse;
    }

}
