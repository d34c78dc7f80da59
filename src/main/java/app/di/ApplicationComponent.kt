package app.di

import android.app.Application
import javax.inject.Provider

/** The application container (see AppComponent) under the name its fragment callers use. */
open class ApplicationComponent(
    application: Application,
    factory: (AppComponent, Int) -> Provider<*>,
    viewModelFactory: (AppComponent, Int) -> Provider<*>
) : AppComponent(application, factory, viewModelFactory)
