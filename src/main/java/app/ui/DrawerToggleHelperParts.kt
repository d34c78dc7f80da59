package app.ui

// Moved aside from DrawerToggleHelper.kt: kind 0, the toggle of the older main screen (app/ui/MainFragment, left out)
// with its CallbackRegistry binding and its own toolbar. This file stays out of the build (build/left-out.txt); it
// goes back into the class once that screen builds.

import app.binding.CallbackRegistry
import app.tasks.NavigationClickListener
import app.toolbar.ToolbarDrawerDelegate

            0 -> {
                this.setPosition(1.toFloat())
                delegate.setActionBarDescription(closeDescRes)
                EventBus.getDefault().post(SignalTask(26))
            }

            0 -> {
                this.setPosition(0.toFloat())
                delegate.setActionBarDescription(openDescRes)
                EventBus.getDefault().post(SignalEvent(25))
            }

            0 -> {
                if (newState != 0) {
                    if (newState != 1) {
                        if (newState == 2) {
                            EventBus.getDefault().post(SignalTask(26))
                        }
                    } else {
                        EventBus.getDefault().post(SignalTask(26))
                    }
                } else {
                    if (!((this.owner as CallbackRegistry).drawerLayout as DrawerLayout).isDrawerOpen(8388611)) {
                        EventBus.getDefault().post(SignalEvent(25))
                    }
                }
            }

    /**
     * Kind 0 requires owner to be a CallbackRegistry, because onDrawerStateChanged casts it.
     */
    constructor(binding: CallbackRegistry, activity: FragmentActivity, drawerLayout: DrawerLayout, toolbar: Toolbar?) : this(activity, drawerLayout, toolbar) {
        kind = 0
        owner = binding
    }

// the primary constructor's first choice: a given toolbar
        if (toolbar != null) {
            delegate = ToolbarDrawerDelegate(toolbar)
            toolbar.setNavigationOnClickListener(NavigationClickListener(this, 11))
        } else
