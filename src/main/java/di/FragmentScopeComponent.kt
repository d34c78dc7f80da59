package di

import android.app.Application
import app.di.AppComponent
import javax.inject.Provider

/** The fragments' view of the application container (see app.di.AppComponent). */
open class FragmentScopeComponent(
    application: Application,
    factory: (AppComponent, Int) -> Provider<*>,
    viewModelFactory: (AppComponent, Int) -> Provider<*>
) : SingletonComponent(application, factory, viewModelFactory)
