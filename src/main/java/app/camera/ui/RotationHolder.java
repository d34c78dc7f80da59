package app.camera.ui;

import rotation.RotationData;

/**
 * Holds the given RotationData; the final field never changes after construction.
 */
public final class RotationHolder {
    public final RotationData rotation;

    public RotationHolder(RotationData rotationData) {
        this.rotation = rotationData;
    }
}
