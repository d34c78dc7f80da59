package camera

/** The editor's sticker catalog button: opens the sticker catalog. */
class StickerCatalogEvent

/** The editor's skin catalog button: opens the skin catalog. */
class OverlayCatalogEvent

/** The mirror panel's choice: flip the photo horizontally and/or vertically; [closePanel] closes the panel. */
class MirrorSelectedEvent(val flipX: Boolean, val flipY: Boolean, val closePanel: Boolean)

/** The crop panel's apply: the photo is cut to its visible part. */
class CropApplyEvent

/** The crop panel's cancel: the uncropped photo comes back. */
class CropCancelEvent

/** The opacity panel's apply with the chosen overlay [alpha]. */
class OpacityApplyEvent(val alpha: Float)

/** The opacity panel's cancel with the overlay [alpha] to go back to. */
class OpacityCancelEvent(val alpha: Float)
