package events

/** An overlay (skin) to select in the camera, by id and content. */
class SelectOverlayEvent(val id: String?, val content: String?)
