/*
 * View-model factory that returns a new RetainedComponentViewModel on every call, whatever class
 * and extras are requested.
 */
package viewmodelfactory

import activity.ViewModelHostActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import componentmanager.RetainedComponentViewModel

/** Makes the retained-component view model of an activity. */
class RetainedComponentFactory(val host: ViewModelHostActivity, val kind: Int) : ViewModelProvider.Factory {
    /**
     * The cast holds only when the requested class is RetainedComponentViewModel or a supertype of
     * it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = RetainedComponentViewModel() as T
}
