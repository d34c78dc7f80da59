/*
 * Swiping is switched on and off by one flag that both touch handlers check.
 */
package mobi.cylerix.photoweather.viewpager.api

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** The overlay pager; swiping between pages can be turned off. */
class MyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var pagingEnabled = true

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    /**
     * When paging is off, both handlers return false without calling super, so the pager neither
     * scrolls nor takes touches from its children; setCurrentItem still changes the page.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onInterceptTouchEvent(ev)
}
