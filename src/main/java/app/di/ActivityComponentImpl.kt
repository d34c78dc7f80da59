/*
 * Adds factoryDependencies, which pairs the view-model keys of FragmentComponentImpl.VIEW_MODELS
 * with this component used as a ViewModelComponentBuilder.
 */
package app.di

import android.app.Application
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import injection.FragmentComponentImpl
import keysets.ViewModelKeySet
import javax.inject.Provider

/** The activities' view of the application container (see AppComponent), with their view-model factory's parts. */
open class ActivityComponentImpl(
    application: Application,
    factory: (AppComponent, Int) -> Provider<*>,
    viewModelFactory: (AppComponent, Int) -> Provider<*>
) : ActivityComponent(application, factory, viewModelFactory) {

    class FactoryDependencies(val keys: ViewModelKeySet, val componentBuilder: ViewModelComponentBuilder)

    /**
     * Builds a new FactoryDependencies on each call. The cast throws ClassCastException unless the
     * runtime instance implements ViewModelComponentBuilder.
     */
    fun factoryDependencies() = FactoryDependencies(ViewModelKeySet(FragmentComponentImpl.VIEW_MODELS.keys), this as ViewModelComponentBuilder)
}
