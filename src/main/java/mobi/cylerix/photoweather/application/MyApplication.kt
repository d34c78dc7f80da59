/*
 * Application class that builds a hand-written dependency container when it is constructed and
 * returns it as the generated component. Hilt-annotated classes such as the notification receiver
 * and WorkManager's worker factory reach it through that component. onCreate fills the app's own
 * fields from the container before super.onCreate runs. It then starts media helpers, the event
 * bus, maps, Batch and remote config, and registers the lifecycle helper whose state the
 * notification workers read. Finally it applies the saved theme, and later it forwards memory
 * pressure to Glide.
 */
package mobi.cylerix.photoweather.application

import android.app.Application
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.batch.android.Batch
import com.batch.android.BatchActivityLifecycleHelper
import com.bumptech.glide.Glide
import com.google.android.gms.maps.MapsInitializer
import dagger.hilt.android.HiltAndroidApp
import app.eventbus.index.SubscriberIndex
import app.frequency.FrequencyCap
import app.frequency.FrequencyCapStore
import helpers.ViewModelFactoryHelper
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import main.MainActivityHelper
import app.media.store.ContextUtils
import app.media.store.MediaStoreHelper
import app.media.store.PermissionUtils
import org.greenrobot.eventbus.EventBus
import remoteconfig.RemoteConfig
import remoteconfig.RemoteConfigModule
import app.photo.filters.AppSettings
import settings.AppTheme
import app.di.AppStartTask
import app.di.ApplicationComponent
import app.di.DependencyFactory
import app.di.ViewModelFactory
import dagger.hilt.internal.GeneratedComponentManager
import injection.FragmentComponentImpl
import storage.AppStorage
import androidx.work.Configuration
import mobi.cylerix.photoweather.features.notifications.NotificationWorkerFactory

@HiltAndroidApp
class MyApplication : Application(), Configuration.Provider, GeneratedComponentManager<Any> {
    /** The container of the app's dependencies (written by hand in place of Hilt's). */
    val component = FragmentComponentImpl(this, { c, i -> DependencyFactory(c, i) }, { c, i -> ViewModelFactory(c as ApplicationComponent, c as FragmentComponentImpl, i) })

    /**
     * NotificationCancelBroadcastReceiver reaches the container by casting the application context
     * to GeneratedComponentManager, calling this method and casting the result to AppComponent.
     */
    override fun generatedComponent(): Any = component

    /** WorkManager makes the notification workers through the app's container. */
    override fun getWorkManagerConfiguration() = NotificationWorkerFactory.configuration(this)

    /**
     * Set in onCreate. Calling isInForeground or isSuspended, or running BaseNotificationWorker's
     * killed check, before that throws UninitializedPropertyAccessException.
     */
    lateinit var mainActivityHelper: MainActivityHelper

    fun isInForeground() = mainActivityHelper.isInForeground

    /** The system holds the app suspended: the workers wait, as BaseNotificationWorker does. */
    fun isSuspended() = mainActivityHelper.isKilled
    /**
     * onCreate assigns these four fields itself from the container before super.onCreate, so every
     * later step in onCreate sees them set.
     */
    @Inject lateinit var appStorage: AppStorage
    @Inject lateinit var settings: AppSettings
    @Inject lateinit var frequencyCapsManager: FrequencyCapStore

    @Inject @RemoteConfigModule.Default lateinit var remoteConfig: RemoteConfig
    @Inject @RemoteConfigModule.Social lateinit var socialRemoteConfig: RemoteConfig

    override fun onCreate() {
        appStorage = AppStorage()
        // Each cast throws ClassCastException at startup if its provider returns a different type.
        settings = component.settingsProvider.get() as AppSettings
        frequencyCapsManager = component.frequencyCapsManagerProvider.get() as FrequencyCapStore
        remoteConfig = component.remoteConfigProvider.get() as RemoteConfig
        socialRemoteConfig = component.socialRemoteConfigProvider.get() as RemoteConfig
        super.onCreate()

        // These helpers get the application context, which lives as long as the process.
        MediaStoreHelper.create(applicationContext, appLegacyFolder = "Weathershot")
        ContextUtils.create(applicationContext)
        PermissionUtils.create(applicationContext)

        // The subscriber index must be added to the builder before installDefaultEventBus.
        // EventBus throws if the default bus already exists, so this has to run once and before
        // any EventBus.getDefault call.
        val greenRobotIndexBuilder = EventBus.builder().addIndex(SubscriberIndex())
        greenRobotIndexBuilder.installDefaultEventBus()

        MapsInitializer.initialize(this)
        // AppStartTask runs on an IO thread while onCreate continues without waiting for it.
        // GlobalScope ties the job to no lifecycle.
        GlobalScope.launch(
            context = Dispatchers.IO,
            block = AppStartTask(this@MyApplication, this@MyApplication)
        )

        Batch.start(ViewModelFactoryHelper.resolve(""))
        this.registerActivityLifecycleCallbacks(BatchActivityLifecycleHelper())
        // With manual display on, the Batch SDK does not show incoming push notifications by
        // itself.
        Batch.Push.setManualDisplay(true)

        // As lifecycle callbacks, the helper tracks activity state. isInForeground and isSuspended
        // read it, and BaseNotificationWorker reads its isKilled flag to decide on retry.
        mainActivityHelper = MainActivityHelper()
        this.registerActivityLifecycleCallbacks(mainActivityHelper)

        remoteConfig.fetchAndActivate()
        socialRemoteConfig.fetchAndActivate()

        remoteConfig.getValue("premium_dialog_frequency_cap_no_more_than_one_per_x_second")
        // The cap is stored under this fixed integer key, so any code that checks the cap must use
        // the same key.
        frequencyCapsManager.addCap(
            key = 2131363155,
            frequencyCap = FrequencyCap()
        )

        val selectedTheme = settings.appTheme

        // DARK forces night mode and LIGHT forbids it. Any other value follows the system on
        // Android 10 (API 29) and later; below that, night mode turns on when battery saver is
        // active.
        when (selectedTheme) {
            AppTheme.DARK -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            AppTheme.LIGHT -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            }
        }
    }

    override fun onLowMemory() {
        // Both callbacks arrive on the main thread, where Glide requires clearMemory to run.
        // trimMemory frees more or less depending on the level.
        Glide.get(this).clearMemory()
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        Glide.get(this).trimMemory(level)
        super.onTrimMemory(level)
    }
}
