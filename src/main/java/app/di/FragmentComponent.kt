package app.di

import android.app.Application
import di.FragmentScopeComponent
import javax.inject.Provider

/** The fragments' view of the application container (see AppComponent). */
open class FragmentComponent(
    application: Application,
    factory: (AppComponent, Int) -> Provider<*>,
    viewModelFactory: (AppComponent, Int) -> Provider<*>
) : FragmentScopeComponent(application, factory, viewModelFactory)
