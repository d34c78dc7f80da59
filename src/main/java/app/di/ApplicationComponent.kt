package app.di

import android.app.Application
import app.data.MediaRepository
import app.room.dao.DaoHolder
import javax.inject.Provider

/** The application container (see AppComponent) under the name its fragment callers use. */
open class ApplicationComponent(
    application: Application,
    factory: (AppComponent, Int) -> Provider<*>,
    viewModelFactory: (AppComponent, Int) -> Provider<*>
) : AppComponent(application, factory, viewModelFactory) {
    companion object {
        /** The media records over the database's DAO (factory 3). */
        @JvmStatic
        fun provideMediaRepository(component: ApplicationComponent) = MediaRepository(component.daoHolderProvider.get() as DaoHolder)
    }
}
