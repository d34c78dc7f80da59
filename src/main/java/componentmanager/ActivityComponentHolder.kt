package componentmanager

import activity.ViewModelHostActivity
import androidx.activity.ComponentActivity
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Hands an activity its component (Hilt's activity component manager); it is also the manager of
 * the activity's retained component, so [delegate] is itself.
 */
class ActivityComponentHolder(@JvmField val activity: ComponentActivity) : GeneratedComponentManager<Any>, ViewModelHostActivity {
    @JvmField val delegate: Any = this

    override fun generatedComponent(): Any = (activity.application as GeneratedComponentManager<*>).generatedComponent()!!
}
