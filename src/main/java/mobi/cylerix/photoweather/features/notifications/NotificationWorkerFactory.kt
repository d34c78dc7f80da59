package mobi.cylerix.photoweather.features.notifications

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.data.DayInfoStore
import app.data.MediaRepository
import app.di.AppComponent
import app.room.dao.DayInfoDao
import mobi.cylerix.photoweather.room.AppDatabase
import places.LocationPresenter
import app.weather.WeatherRepository
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Builds the workers that take more than a context and their parameters, with what the app's
 * container holds; any other worker is left to WorkManager's default.
 */
class NotificationWorkerFactory(private val component: AppComponent) : WorkerFactory() {

    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        when (workerClassName) {
            ScenarioNotificationWorker::class.java.name -> ScenarioNotificationWorker(
                appContext, workerParameters,
                component.weatherRepositoryProvider.get() as WeatherRepository,
                component.locationPresenterProvider.get() as LocationPresenter,
                MediaRepository((component.appDatabaseProvider.get() as AppDatabase).daoHolder()),
                DayInfoStore(component.dayInfoDao.get() as DayInfoDao)
            )
            WeatherForecastNotificationWorker::class.java.name -> WeatherForecastNotificationWorker(
                appContext, workerParameters, component.weatherRepositoryProvider.get() as WeatherRepository
            )
            else -> null
        }

    companion object {
        /** The app's WorkManager configuration. */
        @JvmStatic
        fun configuration(application: Application): Configuration = Configuration.Builder()
            .setWorkerFactory(NotificationWorkerFactory((application as GeneratedComponentManager<*>).generatedComponent() as AppComponent))
            .build()
    }
}
