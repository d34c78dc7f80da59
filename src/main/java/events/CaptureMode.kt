package events

/** The pages of MainFragment, in page order. */
enum class CaptureMode { CAMERA, EDITOR, SOCIAL }
