package app.camera.ui

import analytics.api.Marker
import androidx.fragment.app.Fragment
import app.dispatch2.ComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Base of the camera screens' Hilt bases (BaseHiltFragmentC to I): they inject the analytics into
 * [marker] and the rest into the screen, from the component that [generatedComponent] returns.
 */
abstract class FragmentBase : Fragment(), GeneratedComponentManager<Any> {

    lateinit var marker: Marker

    open val shouldRetain: Boolean = false

    abstract fun inject()

    override fun generatedComponent(): Any = ComponentManager(this).generatedComponent()

    /** The fragments beside this one in its fragment manager. */
    fun attachedFragments(): List<Fragment> = parentFragmentManager.fragments
}
