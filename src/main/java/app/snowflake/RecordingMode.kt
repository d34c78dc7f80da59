package app.snowflake

/** What the particle overlay is drawn for: the live preview, a recording in progress or a video playing back. */
enum class RecordingMode { NONE, RECORDING, PLAYING }
