package app.di

import android.app.Application
import dagger.hilt.android.internal.modules.ApplicationContextModule
import javax.inject.Provider

/**
 * The application's container, written by hand in place of Hilt's generated components: each
 * provider hands out the one instance that DependencyFactory makes for its index. The callers name
 * the same container by several types (SingletonComponent, ApplicationComponent, the activity and
 * fragment components); they are this class and its subclasses, and every activity, fragment and
 * view gets the one instance through generatedComponent().
 */
open class AppComponent(
    @JvmField val application: Application,
    private val factory: (AppComponent, Int) -> Provider<*>,
    private val viewModelFactory: (AppComponent, Int) -> Provider<*>
) {
    @JvmField val applicationContextModule = ApplicationContextModule(application)

    private fun single(index: Int): Provider<Any?> {
        val instance = lazy { factory(this, index).get() }
        return Provider { instance.value }
    }

    /** A new view model from ViewModelFactory for each call. */
    fun viewModel(index: Int): Provider<Any?> = Provider { viewModelFactory(this, index).get() }

    @JvmField val weatherRepositoryProvider = single(1)
    @JvmField val weatherRepository = weatherRepositoryProvider
    @JvmField val locationPresenterProvider = single(2)
    @JvmField val locationPresenter = locationPresenterProvider
    @JvmField val daoHolderProvider = single(3)
    @JvmField val appDatabaseProvider = single(4)
    @JvmField val dayInfoDao = single(5)
    @JvmField val filterCatalogProvider = single(8)
    @JvmField val frequencyCapsManagerProvider = single(9)
    @JvmField val markerProvider = single(10)
    @JvmField val analyticsProvider = markerProvider
    @JvmField val analyticsCenterProvider = markerProvider
    @JvmField val marker = markerProvider
    @JvmField val firebaseAnalyticsHelperProvider = single(11)
    @JvmField val remoteConfigProvider = single(12)
    @JvmField val remoteConfig = remoteConfigProvider
    @JvmField val firebaseAppProvider = single(13)
    @JvmField val socialRemoteConfigProvider = single(14)
    @JvmField val socialFirebaseAppProvider = single(15)
    @JvmField val socialBadgeControllerProvider = single(16)
    @JvmField val socialBadgeController = socialBadgeControllerProvider
    @JvmField val badgesManagerProvider = single(17)
    @JvmField val badgesRepoProvider = badgesManagerProvider
    @JvmField val adsRepositoryProvider = single(18)
    @JvmField val billingManagerProvider = single(19)
    @JvmField val billingProvider = billingManagerProvider
    @JvmField val networkMonitorProvider = single(20)
    @JvmField val networkManagerProvider = networkMonitorProvider
    @JvmField val locationTrackerProvider = single(21)
    @JvmField val locationTracker = locationTrackerProvider
    @JvmField val settingsProvider = single(22)
    @JvmField val appSettingsProvider = settingsProvider
    @JvmField val appSettings = settingsProvider
    @JvmField val geocoderWrapperProvider = single(23)
    @JvmField val geocoderWrapper = geocoderWrapperProvider
    @JvmField val geocoderProvider = single(24)
    @JvmField val skinFirebaseIndexProvider = single(25)
    @JvmField val skinCatalogRepositoryProvider = single(26)
    @JvmField val skinsSetsProvider = single(27)
    @JvmField val bitmapCacheProvider = skinsSetsProvider
    @JvmField val skinsProvider = single(28)
    @JvmField val skinsRepositoryProvider = skinsProvider
    @JvmField val categoryLoaderProvider = single(29)
    @JvmField val weatherIconRepositoryProvider = single(30)
    @JvmField val iconsRepositoryProvider = single(31)
    @JvmField val sessionProvider = single(32)
    @JvmField val singleDaoHolder = single(33)
    @JvmField val singleDaoHolderAlt = single(34)
    @JvmField val dataSourceProvider = single(35)
    @JvmField val dataSource = dataSourceProvider
    @JvmField val notificationManagerProvider = single(36)

    /** The same container under the names its callers read it by. */
    @JvmField val appComponent: AppComponent = this
    @JvmField val singletonComponent: di.SingletonComponent = this as di.SingletonComponent
    @JvmField val applicationComponent: ApplicationComponent = this as ApplicationComponent
}
