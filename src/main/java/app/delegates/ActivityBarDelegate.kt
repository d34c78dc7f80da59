/*
 * Lets an ActionBarDrawerToggle drive the platform ActionBar of a plain Activity. Setters do
 * nothing when there is no action bar, and the themed context falls back to the activity itself.
 */
package app.delegates

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.app.ActionBarDrawerToggle

/** The drawer toggle's delegate for an activity without AppCompat (kind 18): its framework action bar. */
class ActivityBarDelegate(val activity: Activity, val kind: Int) : ActionBarDrawerToggle.Delegate {
    override fun setActionBarUpIndicator(upDrawable: Drawable?, contentDescRes: Int) {
        activity.actionBar?.apply { setHomeAsUpIndicator(upDrawable); setHomeActionContentDescription(contentDescRes) }
    }

    override fun setActionBarDescription(contentDescRes: Int) {
        activity.actionBar?.setHomeActionContentDescription(contentDescRes)
    }

    override fun getThemeUpIndicator(): Drawable? {
        val values = activity.obtainStyledAttributes(intArrayOf(android.R.attr.homeAsUpIndicator))
        return values.getDrawable(0).also { values.recycle() }
    }

    override fun getActionBarThemedContext(): Context = activity.actionBar?.themedContext ?: activity

    /**
     * With no action bar the options count as 0, so the result is false. When DISPLAY_HOME_AS_UP
     * is among the options, the masked value is nonzero and the result is true.
     */
    override fun isNavigationVisible(): Boolean = (activity.actionBar?.displayOptions ?: 0).and(android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0
}
