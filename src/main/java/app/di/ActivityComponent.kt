package app.di

import android.app.Application
import javax.inject.Provider

/** The activities' view of the application container (see AppComponent). */
open class ActivityComponent(
    application: Application,
    factory: (AppComponent, Int) -> Provider<*>,
    viewModelFactory: (AppComponent, Int) -> Provider<*>
) : FragmentComponent(application, factory, viewModelFactory)
