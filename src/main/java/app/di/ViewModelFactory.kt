/*
 * Builds view-model instances for a Provider keyed by index. Each get call switches on the index,
 * pulls dependencies from the providers of appComponent or componentHolder.component, constructs
 * the view model, and sets any properties it needs before returning it. Every branch calls a
 * constructor, so each call returns a new instance. Most branches first take the application
 * through Contexts.getApplication and check that it is not null.
 */
package app.di

import android.text.TextUtils
import analytics.api.Marker
import app.callback.CallbackAdapter
import dagger.hilt.android.internal.Contexts
import javax.inject.Provider
import app.location.LocationTracker
import app.photo.filters.AppSettings
import app.photo.filters.SettingsStore
import app.premium.GeocoderWrapper
import app.premium.SocialBadgeController
import mobi.cylerix.photoweather.R
import places.LocationPresenter
import app.data.DayInfoStore
import app.retrofit.MultiCallbackAdapter
import app.room.dao.DayInfoDao
import app.room.dao.SingleDaoHolder
import app.room.dao.SingleDaoHolderAlt
import app.weather.WeatherRepository
import mobi.cylerix.photoweather.features.overlaycatalog.MyViewModel
import mobi.cylerix.photoweather.room.viewmodel.DayInfoViewModel
import mobi.cylerix.photoweather.room.viewmodel.PictureDetailsViewModel
import mobi.cylerix.photoweather.room.viewmodel.UserLocationViewModel
import mobi.cylerix.photoweather.room.viewmodel.UserTextViewModel
import mobi.cylerix.photoweather.viewmodels.ActivityListViewModel
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import mobi.cylerix.photoweather.viewmodels.MainFragmentViewModel
import mobi.cylerix.photoweather.viewmodels.PostsViewModel
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel
import remoteconfig.RemoteConfig
import remoteconfig.RemoteConfigHelper

/**
 * The index selects the view model that get builds. appComponent supplies most dependencies, while
 * componentHolder.component supplies the badge controller, both DAO holders and the PostsViewModel
 * properties.
 */
class ViewModelFactory(val appComponent: ApplicationComponent, val componentHolder: ComponentHolder, val index: Int) : Provider<Any> {

    override fun get(): Any {
        // The indices 0 to 10 each map to one view-model class; any other index throws
        // AssertionError carrying that index.
        when (index) {
            0 -> {
                val application = Contexts.getApplication(appComponent.appComponent.application)
                // This throws when the application is null, so a view model is never constructed
                // without one.
                dagger.internal.Preconditions.checkNotNullFromProvides(application)
                val viewModel = ActivityListViewModel(application)
                // The badge controller is assigned after construction, so code running inside the
                // constructor still sees it unset.
                viewModel.badgeController = componentHolder.component.socialBadgeController.get() as SocialBadgeController
                return viewModel
            }
            1 -> {
                val application = Contexts.getApplication(appComponent.appComponent.application)
                dagger.internal.Preconditions.checkNotNullFromProvides(application)
                val marker = appComponent.marker.get() as Marker
                val remoteConfig = appComponent.remoteConfig.get() as RemoteConfig
                val locationPresenter = appComponent.locationPresenter.get() as LocationPresenter
                val weatherRepository = appComponent.weatherRepository.get() as WeatherRepository
                val locationTracker = appComponent.locationTracker.get() as LocationTracker
                // Each dependency is fetched from its own provider on every call, and the
                // provider's scoping decides whether the object is shared.
                return DataViewModel(application, marker, remoteConfig, locationPresenter, weatherRepository, locationTracker)
            }
            2 -> {
                val dao = appComponent.dayInfoDao.get() as DayInfoDao
                val repository = DayInfoStore(dao)
                return DayInfoViewModel()
            }
            3 -> {
                val application = Contexts.getApplication(appComponent.appComponent.application)
                dagger.internal.Preconditions.checkNotNullFromProvides(application)
                return EditorViewModel(application)
            }
            4 -> {
                val application = Contexts.getApplication(appComponent.appComponent.application)
                dagger.internal.Preconditions.checkNotNullFromProvides(application)
                val settingsStore = appComponent.appSettings.get() as AppSettings
                val remoteConfig = appComponent.remoteConfig.get() as RemoteConfig
                val viewModel = MainFragmentViewModel(application)
                viewModel.previousPage = -1;
                // This assumes the RemoteConfig provider yields a RemoteConfigHelper; any other
                // implementation makes the cast throw.
                val launchAppScreen = (remoteConfig as RemoteConfigHelper).getString("launch_app_screen");
                // Without a remote value the stored preference (default true) decides
                viewModel.currentPage = if (if (TextUtils.isEmpty(launchAppScreen)) {
                            // The AppSettings instance is cast to SettingsStore to reach its
                            // preferences and context.
                            val store = settingsStore as SettingsStore
                            store.preferences.getBoolean(store.context.getString(R.string.key_launch_app_on_gallery), true)
                        } else "camera" != launchAppScreen) 2 else 0
                return viewModel
            }
            5 -> {
                val application = Contexts.getApplication(appComponent.appComponent.application)
                dagger.internal.Preconditions.checkNotNullFromProvides(application)
                return MyViewModel(application)
            }
            6 -> {
                val repository = ApplicationComponent.provideMediaRepository(appComponent)
                return PictureDetailsViewModel()
            }
            7 -> {
                val application = Contexts.getApplication(appComponent.appComponent.application)
                dagger.internal.Preconditions.checkNotNullFromProvides(application)
                val viewModel = PostsViewModel(application)
                // The component is read once and then reused for the four property assignments
                // below.
                val component = componentHolder.component
                viewModel.analyticsCenter = component.marker.get() as Marker
                viewModel.locationTracker = component.locationTracker.get() as LocationTracker
                viewModel.geocoderWrapper = component.geocoderWrapper.get() as GeocoderWrapper
                viewModel.badgeController = component.socialBadgeController.get() as SocialBadgeController
                return viewModel
            }
            8 -> {
                val application = Contexts.getApplication(appComponent.appComponent.application)
                dagger.internal.Preconditions.checkNotNullFromProvides(application)
                val repository = ApplicationComponent.provideMediaRepository(appComponent)
                return ScopedStorageMigrationViewModel(application, repository)
            }
            9 -> {
                val repository = componentHolder.component.singleDaoHolder.get() as SingleDaoHolder
                val loader = MultiCallbackAdapter(repository)
                return UserLocationViewModel()
            }
            10 -> {
                val repository = componentHolder.component.singleDaoHolderAlt.get() as SingleDaoHolderAlt
                val loader = CallbackAdapter(repository)
                return UserTextViewModel()
            }
            else -> throw AssertionError(index)
        }
    }
}
