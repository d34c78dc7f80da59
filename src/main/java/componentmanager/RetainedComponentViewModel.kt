package componentmanager

import androidx.lifecycle.ViewModel

/** Outlives configuration changes with the activity's saved-state holder. */
class RetainedComponentViewModel : ViewModel() {
    val holder = SavedStateHolder()
}
