/*
 * Routes view-model creation by class name: names in keys are made from a newly built view-model
 * component's map of providers, and every other class goes to the delegate factory.
 */
package viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory

/** Makes the component's view models (by class name) and hands other classes to the default factory. */
class ScopedViewModelFactory(
    private val keys: Set<String>,
    private val delegate: ViewModelProvider.Factory,
    private val componentBuilder: ViewModelComponentBuilder
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        if (modelClass.name !in keys) return delegate.create(modelClass, extras)
        // A component is built on each call, so each keyed view model gets its own component.
        val component = componentBuilder.build() as HiltViewModelFactory.ViewModelFactoriesEntryPoint
        // A name that is in keys but missing from the map makes this throw.
        return component.hiltViewModelMap[modelClass.name]!!.get() as T
    }
}
