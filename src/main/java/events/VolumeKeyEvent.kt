package events

/** A volume key pressed while the camera page shows. */
class VolumeKeyEvent
