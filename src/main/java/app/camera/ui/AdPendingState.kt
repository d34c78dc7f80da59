package app.camera.ui

/** A request to make the shot from the editor's content: [type] 0 is a photo, 1 a video. */
class AdPendingState(val type: Int)
