package backstack

/** What a fragment does when back pops its back-stack entry. */
fun interface BackPressListener {
    fun onBackPressed()
}

typealias PopBackStackRunnable = BackPressListener
