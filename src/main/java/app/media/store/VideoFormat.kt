package app.media.store

/** The formats a video is saved in. */
enum class VideoFormat(val mimeType: String, val extension: String) {
    MP4("video/mp4", "mp4")
}
