package app.ui

/** The tabs of a social profile; DataViewModel picks the first one from remote config. */
enum class ProfileTab {
    GALLERY, CALENDAR, POSTS
}
