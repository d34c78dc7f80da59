package app.camera.ui;

/**
 * Immutable pair of a rotation angle and a flag marking it final (an absolute angle, not a step).
 */
public final class RatioSettings {

    public final float angle;
    public final boolean isFinal;

    public RatioSettings(float angle, boolean isFinal) {
        this.angle = angle;
        this.isFinal = isFinal;
    }

}
