package editor

/** A colour picked in the colour panel; it is shown on the overlay at once. */
class ColorSelectedEvent(val color: Int)

/** The colour panel's apply: the shown colour is kept. */
class ColorApplyEvent

/** The colour panel's cancel: the overlay's last kept colours come back. */
class ColorCancelEvent
