package app.camera.ui

/** Posted when the capture button is pressed; the live camera screen takes a photo or starts/stops a video. */
class CameraResultEvent
