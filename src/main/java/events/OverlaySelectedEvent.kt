package events

/** An overlay and its style were picked in the catalog; posted sticky so the camera screen applies it when it starts. */
class OverlaySelectedEvent(val overlayId: String?, val skinId: String?)
