package app.camera.ui

import analytics.api.Marker
import android.content.Context
import androidx.fragment.app.Fragment
import app.dispatch2.ComponentManager
import backstack.AttachDetachFragmentCallback
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Base of the camera screens' Hilt bases (BaseHiltFragmentC to I): they inject the analytics into
 * [marker] and the rest into the screen, from the component that [generatedComponent] returns.
 * The activity keeps it among its attached fragments, so a screen hears of the sticker menu and
 * tool bars opening beside it (FragmentEventsListener).
 */
abstract class FragmentBase : Fragment(), GeneratedComponentManager<Any> {

    lateinit var marker: Marker

    open val shouldRetain: Boolean = false

    abstract fun inject()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? AttachDetachFragmentCallback)?.onFragmentAttached(this)
    }

    override fun onDetach() {
        (activity as? AttachDetachFragmentCallback)?.onFragmentDetached(this)
        super.onDetach()
    }

    override fun generatedComponent(): Any = ComponentManager(this).generatedComponent()

    /** The fragments beside this one in its fragment manager. */
    fun attachedFragments(): List<Fragment> = parentFragmentManager.fragments
}
