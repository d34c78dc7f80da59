package app.binding

import android.os.Bundle

/** How the weather overlay is shown over the camera preview or the editor. */
enum class OverlayMode {
    NONE, CAMERA_ON, CAMERA_OFF, ADVANCED_ON, ADVANCED_OFF, MOVE_Y, ROTATION_XY;

    /**
     * The overlay's gestures in this mode: swiping pages only (a long press enters ADVANCED_ON, a
     * double tap resets the overlay), a vertical move (MOVE_Y, until the finger lifts), move, turn
     * and scale (ADVANCED_ON), or a tilt about the x and y axes (ROTATION_XY, the perspective tool).
     */
    val extras: Bundle
        get() = Bundle().apply {
            putBoolean("long_press_enabled", this@OverlayMode != ADVANCED_ON && this@OverlayMode != ROTATION_XY)
            putBoolean("double_tap_enabled", true)
            when (this@OverlayMode) {
                MOVE_Y -> {
                    putBoolean("move_gesture_detector_enabled", true)
                    putBoolean("move_y_enabled", true)
                }
                ADVANCED_ON -> {
                    putBoolean("move_gesture_detector_enabled", true)
                    putBoolean("rotate_gesture_detector_enabled", true)
                    putBoolean("scale_gesture_detector_enabled", true)
                    putBoolean("hardware_acceleration_enabled", true)
                    putBoolean("move_x_enabled", true)
                    putBoolean("move_y_enabled", true)
                    putBoolean("rotate_z_enabled", true)
                    putBoolean("scale_x_enabled", true)
                    putBoolean("scale_Y_enabled", true)
                }
                ROTATION_XY -> {
                    putBoolean("move_gesture_detector_enabled", true)
                    putBoolean("rotate_x_enabled", true)
                    putBoolean("rotate_y_enabled", true)
                }
                else -> Unit
            }
        }
}
