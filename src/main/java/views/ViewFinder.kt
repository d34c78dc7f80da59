package views

import android.view.View
import android.view.ViewGroup

/** Looks up the views of a layout, as generated view bindings do, and registers screens for events. */
object ViewFinder {
    /** The first view with [id] among the descendants of [rootView]; null when there is none. */
    @JvmStatic
    fun findChildViewById(id: Int, rootView: View): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            rootView.getChildAt(i).findViewById<View>(id)?.let { return it }
        }
        return null
    }

    /** Registers a screen with the default EventBus while it is started (viewtracking.ViewFinder). */
    @JvmStatic
    fun register(subscriber: Any) = viewtracking.ViewFinder.register(subscriber)

    @JvmStatic
    fun unregister(subscriber: Any) = viewtracking.ViewFinder.unregister(subscriber)
}
