/*
 * Defines fixed gesture and transform presets, each a Bundle of flags built once when the enum
 * loads. Keys a preset does not set are simply absent from its Bundle.
 */
package mobi.cylerix.photoweather.viewpager

import android.os.Bundle

import mobi.cylerix.commonandroid.util.BundleBuilder
import mobi.cylerix.commonjava.math.Vector2

/**
 * Each constant holds a single Bundle instance, so every user of a constant shares it, and changes
 * made to it last for the rest of the process.
 */
enum class Config(val bundle: Bundle) {
    /**
     * Enables the three gesture detectors plus long press and single-tap confirmation, but sets no
     * transform axis.
     */
    NONE(
        BundleBuilder()
            .putBoolean("move_gesture_detector_enabled", true)
            .putBoolean("rotate_gesture_detector_enabled", true)
            .putBoolean("scale_gesture_detector_enabled", true)
            .putBoolean("long_press_enabled", true)
            .putBoolean("single_tap_confirmed_enabled", true)
            .build()
    ),
    /**
     * Turns on vertical movement only, with hardware acceleration. It also stores an inner_factor
     * of 0.5 on both axes as a serializable Vector2.
     */
    MOVE_Y(
        BundleBuilder()
            .putBoolean("move_gesture_detector_enabled", true)
            .putBoolean("rotate_gesture_detector_enabled", true)
            .putBoolean("scale_gesture_detector_enabled", true)
            .putBoolean("hardware_acceleration_enabled", true)
            .putBoolean("move_y_enabled", true)
            .putSerializable("inner_factor", Vector2(0.5f, 0.5f))
            .build()
    ),
    /**
     * Enables movement on both axes, rotation about z and scaling. Bundle keys are case sensitive,
     * and the y scale flag is stored under "scale_Y_enabled" with a capital Y, so lookups must use
     * that exact key.
     */
    ADVANCED_ON(
        BundleBuilder()
            .putBoolean("move_gesture_detector_enabled", true)
            .putBoolean("rotate_gesture_detector_enabled", true)
            .putBoolean("scale_gesture_detector_enabled", true)
            .putBoolean("hardware_acceleration_enabled", true)
            .putBoolean("move_x_enabled", true)
            .putBoolean("move_y_enabled", true)
            .putBoolean("rotate_z_enabled", true)
            .putBoolean("scale_x_enabled", true)
            .putBoolean("scale_Y_enabled", true)
            .build()
    ),
    /**
     * Carries the same flags as NONE, so a reader of the bundle cannot tell the two presets apart.
     */
    ADVANCED_OFF(
        BundleBuilder()
            .putBoolean("move_gesture_detector_enabled", true)
            .putBoolean("rotate_gesture_detector_enabled", true)
            .putBoolean("scale_gesture_detector_enabled", true)
            .putBoolean("long_press_enabled", true)
            .putBoolean("single_tap_confirmed_enabled", true)
            .build()
    ),
    /**
     * Enables rotation about the x and y axes with hardware acceleration, leaving movement and
     * scaling unset.
     */
    ROTATION_XY(
        BundleBuilder()
            .putBoolean("move_gesture_detector_enabled", true)
            .putBoolean("rotate_gesture_detector_enabled", true)
            .putBoolean("scale_gesture_detector_enabled", true)
            .putBoolean("hardware_acceleration_enabled", true)
            .putBoolean("rotate_x_enabled", true)
            .putBoolean("rotate_y_enabled", true)
            .build()
    )
}
