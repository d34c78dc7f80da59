package backstack

/** A fragment with something to do on back. */
interface BackStackProvider {
    val popBackStackRunnable: BackPressListener?
}
