package di

import android.app.Application
import app.di.AppComponent
import app.di.ApplicationComponent
import javax.inject.Provider

/** The application container (see app.di.AppComponent) under the name the custom views use. */
open class SingletonComponent(
    application: Application,
    factory: (AppComponent, Int) -> Provider<*>,
    viewModelFactory: (AppComponent, Int) -> Provider<*>
) : ApplicationComponent(application, factory, viewModelFactory)
