package injection

import android.app.Application
import app.di.AppComponent
import javax.inject.Provider

/** The activities' view of the application container (see app.di.AppComponent). */
open class ActivityComponentImpl(
    application: Application,
    factory: (AppComponent, Int) -> Provider<*>,
    viewModelFactory: (AppComponent, Int) -> Provider<*>
) : app.di.ActivityComponentImpl(application, factory, viewModelFactory)
