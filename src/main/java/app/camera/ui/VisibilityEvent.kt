package app.camera.ui

/** Sticky: which of the control bar's toggles the live camera offers (CameraFragment5 posts it after binding the lens). */
class VisibilityEvent(val gridVisible: Boolean, val timerVisible: Boolean, val hdrVisible: Boolean)
