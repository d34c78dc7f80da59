package app.dispatch2

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import dagger.hilt.internal.GeneratedComponentManager

/** Hands a fragment the component of its host activity (Hilt's fragment component manager). */
class ComponentManager(private val fragment: Fragment) : GeneratedComponentManager<Any> {

    override fun generatedComponent(): Any {
        val host = fragment.requireActivity()
        check(host is GeneratedComponentManager<*>) { "Hilt Fragments must be attached to an injected activity: ${host.javaClass}" }
        return host.generatedComponent()!!
    }

    companion object {
        /** The activity under a chain of context wrappers. */
        @JvmStatic
        fun findActivity(context: Context?): Context? {
            var c = context
            while (c is ContextWrapper && c !is Activity) c = c.baseContext
            return c
        }

        @JvmStatic
        fun unwrap(context: Context?): Context? = findActivity(context)
    }
}
