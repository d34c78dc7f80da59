/*
 * Holds one Vector3 rotation in a final field.
 */
package app.camera.ui;

import mobi.cylerix.commonjava.math.Vector3;

public final class RotationHolder {
    public final Vector3 rotation;

    public RotationHolder(Vector3 rotationData) {
        this.rotation = rotationData;
    }
}
