package app.layout

import android.view.ViewTreeObserver
import com.google.android.material.tabs.TabLayout

/**
 * A layout listener shared by screens, told apart by [kind]. Kind 1: once the skin catalog's tab row is laid
 * out, it scrolls to the selected tab (a tab selected before layout leaves the row at its start), then stops listening.
 */
class LayoutChangeHandler(private val target: Any, private val kind: Int) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        when (kind) {
            1 -> {
                val tabs = target as TabLayout
                tabs.viewTreeObserver.removeOnGlobalLayoutListener(this)
                tabs.setScrollPosition(tabs.selectedTabPosition, 0f, true)
            }
        }
    }
}
