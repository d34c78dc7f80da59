package app.camera.ui

/** The two forms of the premium offer: the short one, or the detailed one. */
enum class LayoutType { SHORT, DETAILED }
