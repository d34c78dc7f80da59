package app.social.feed

/** Hears whether a row's like prompt was on screen, and so played. */
fun interface VisibilityListener {
    fun onVisibilityChecked(visible: Boolean)
}
