package velratra

import androidx.viewpager.widget.ViewPager

/**
 * The overlay pager's page listener: the page last selected (pendingPage), the page the pager
 * settled on (currentPage) and the scroll state. Settling makes the new page the transform target.
 */
class BaseDialogFragment(private val controller: PhotoOverlayController) : ViewPager.SimpleOnPageChangeListener() {
    var scrollState = ViewPager.SCROLL_STATE_IDLE
    var pendingPage = 0
    var currentPage = 0

    override fun onPageSelected(position: Int) {
        pendingPage = position
        // A jump without scrolling (setCurrentItem) settles at once.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) settle()
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
        if (state == ViewPager.SCROLL_STATE_IDLE) settle()
    }

    private fun settle() {
        if (currentPage == pendingPage) return
        currentPage = pendingPage
        controller.bindTransformTarget(controller.currentView)
        controller.currentSkin.let { controller.itemListener?.invoke(it?.config?.id, it, true) }
    }
}
