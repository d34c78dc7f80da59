package app.binding

/** How the weather overlay is shown over the camera preview or the editor. */
enum class OverlayMode { NONE, CAMERA_ON, CAMERA_OFF, ADVANCED_ON, ADVANCED_OFF, MOVE_Y, ROTATION_XY }
