package componentmanager

import androidx.lifecycle.viewmodel.CreationExtras

/** Keeps the creation extras of the activity that the retained component serves. */
class SavedStateHolder {
    var extras: CreationExtras? = null
}
