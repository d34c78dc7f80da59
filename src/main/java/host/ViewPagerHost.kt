package host

/** Told the left and right padding that keeps the overlay pager over the shown photo or preview. */
fun interface ViewPagerHost {
    fun onPaddingChanged(left: Int, right: Int)
}
