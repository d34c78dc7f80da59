// Stand-in for CameraX's tap-to-focus types (renamed in this code as app.dialogs.*): CameraX isn't
// served. A point of the preview in 0..1 and the focus action built from it; the bound camera's
// control (provider.BoundCamera) keeps the last action it was asked to focus on.
package app.dialogs

class FocusPoint {
    var x = 0f
    var y = 0f
    var aspectRatio: Any? = null
}

class FocusAction(val point: FocusPoint) {
    /** Milliseconds until the focus goes back to auto; 0 keeps it. */
    var autoCancelDuration = 5000L

    /** The action that a builder makes. */
    constructor(builder: FocusAction) : this(builder.point) {
        autoCancelDuration = builder.autoCancelDuration
    }
}
