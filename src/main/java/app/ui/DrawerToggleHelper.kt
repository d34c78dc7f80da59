/*
 * Keeps a DrawerArrowDrawable in step with the start drawer of a DrawerLayout and installs it as
 * the action bar up indicator through an ActionBarDrawerToggle.Delegate. The drawer callbacks move
 * the arrow, update the accessibility description, and post SignalTask(26) while the drawer moves
 * or opens, or SignalEvent(25) when it ends up closed. When built with a MiriNorBinding, the open
 * and close callbacks also switch that binding's drawer lock mode and toolbar icon. The
 * constructors only create the drawable, so syncState must run before the indicator appears.
 */
package app.ui

import android.util.Log
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import app.delegates.ActivityBarDelegate
import app.messages.SignalEvent
import app.databinding.MiriNorBinding
import app.signals.SignalTask
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus
import kotlin.math.max
import kotlin.math.min

// kind 1 is owned by HomeFragment2's MiriNorBinding, whose drawer gets locked while closed
class DrawerToggleHelper: DrawerLayout.DrawerListener {
    val arrowDrawable: DrawerArrowDrawable
    val closeDescRes: Int
    val delegate: ActionBarDrawerToggle.Delegate
    val drawerLayout: DrawerLayout
    val openDescRes: Int
    var kind: Int = 0
    var owner: Any? = null
    /**
     * Makes the missing-navigation-icon warning in syncState log at most once per instance.
     */
    var warned: Boolean = false

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // Clamps the offset to the range 0 to 1, so -0.1 becomes 0 and 1.2 becomes 1 before it
        // reaches the drawable's progress.
        this.setPosition(min(1.toFloat(), max(0.toFloat(), slideOffset)))
    }

    fun syncState() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START) == true) {
            this.setPosition(1.toFloat())
        } else {
            this.setPosition(0.toFloat())
        }
        // The description names the action a tap would take: closeDescRes while the drawer is
        // open, openDescRes while it is shut.
        val description = if (drawerLayout.isDrawerOpen(GravityCompat.START) == true) closeDescRes else openDescRes
        if (!warned) {
            if (!delegate.isNavigationVisible()) {
                Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);")
                warned = true
            }
        }
        delegate.setActionBarUpIndicator(arrowDrawable, description)
    }

    /**
     * The mirror flag changes only at exactly 0 or 1, so an offset such as 0.4 keeps the mirror
     * from the last end reached and the arrow keeps its direction mid-slide.
     */
    fun setPosition(offset: Float) {
        if (offset == 1.toFloat()) {
            arrowDrawable.setVerticalMirror(true)
        } else {
            if (offset == 0.toFloat()) {
                arrowDrawable.setVerticalMirror(false)
            }
        }
        arrowDrawable.progress = offset
    }

    override fun onDrawerOpened(drawerView: View) {
        when (kind) {
            else -> {
                // When owner is not a MiriNorBinding, as with the three-argument constructor, the
                // casts below give null and the unlock and icon steps do nothing.
                this.setPosition(1.toFloat())
                delegate.setActionBarDescription(closeDescRes)
                (this.owner as? MiriNorBinding)?.homeDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                (this.owner as? MiriNorBinding)?.toolbar?.setNavigationIcon(R.drawable.ic_menu_24dp)
                EventBus.getDefault().post(SignalTask(26))
            }
        }
    }

    override fun onDrawerClosed(drawerView: View) {
        when (kind) {
            else -> {
                // Locks the owner's drawer closed; onDrawerOpened sets it back to unlocked.
                this.setPosition(0.toFloat())
                delegate.setActionBarDescription(openDescRes)
                (this.owner as? MiriNorBinding)?.homeDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                EventBus.getDefault().post(SignalEvent(25))
            }
        }
    }

    /**
     * Any state but STATE_IDLE posts SignalTask(26). STATE_IDLE posts SignalEvent(25) only if the
     * drawer is not open, so settling open is not reported as a close.
     */
    override fun onDrawerStateChanged(newState: Int) {
        when (kind) {
            else -> {
                // Dragging and settling both post the same SignalTask(26).
                if (newState != DrawerLayout.STATE_IDLE) {
                    if (newState != DrawerLayout.STATE_DRAGGING) {
                        if (newState == DrawerLayout.STATE_SETTLING) {
                            EventBus.getDefault().post(SignalTask(26))
                        }
                    } else {
                        EventBus.getDefault().post(SignalTask(26))
                    }
                } else {
                    // Settling open posts nothing here, but one close can reach subscribers as
                    // SignalEvent(25) from both this branch and onDrawerClosed.
                    if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        EventBus.getDefault().post(SignalEvent(25))
                    }
                }
            }
        }
    }

    /**
     * Runs the main constructor without a toolbar, then sets kind to 1 and keeps the binding as
     * owner for the open and close callbacks.
     */
    constructor(screenBinding: MiriNorBinding, activity: FragmentActivity, drawerLayout: DrawerLayout) : this(activity, drawerLayout, null) {
        kind = 1
        owner = screenBinding
    }

    constructor(activity: FragmentActivity, drawerLayout: DrawerLayout, toolbar: Toolbar?) {
        // Uses the activity's own delegate when it provides one; the !! throws if that delegate is
        // null.
        if (activity is ActionBarDrawerToggle.DelegateProvider) {
            delegate = activity.drawerToggleDelegate!!
        } else {
            delegate = ActivityBarDelegate(activity, 18)
        }
        this.drawerLayout = drawerLayout
        openDescRes = R.string.drawer_open
        closeDescRes = R.string.drawer_close
        // The arrow is themed from the delegate's action bar context, so the delegate must be
        // chosen first.
        arrowDrawable = DrawerArrowDrawable(delegate.getActionBarThemedContext())
        delegate.getThemeUpIndicator()
    }
}
