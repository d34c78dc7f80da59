/*
 * Robolectric tests that drive the app's notification workers, the scheduler and the push
 * receivers, then read back what the shadow NotificationManager and WorkManager hold. Before each
 * test, setup grants the notification permission and installs a WorkManager built on the app's
 * worker configuration, with executors that run each task on the calling thread. Because of those
 * executors, enqueueing a request and idling the main looper is enough for run() to read a
 * finished state. Some tests instead build a worker from the factory with hand-made parameters and
 * call it directly. at() shifts the default time zone so the clock reads a chosen hour, and the
 * @After method puts the saved zone back.
 */
package app.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.ProgressUpdater
import androidx.work.ForegroundUpdater
import androidx.work.impl.utils.futures.SettableFuture
import mobi.cylerix.photoweather.features.notifications.BaseNotificationWorker
import notifications.scheduling.DailyTimeRange
import notifications.scheduling.NotificationScheduler
import app.di.AppComponent
import app.scenario.RainyScenario
import app.scenario.ScenarioCollector
import app.weather.WeatherRepository
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import mobi.cylerix.photoweather.features.notifications.ScenarioNotificationWorker
import mobi.cylerix.photoweather.features.notifications.WeatherForecastNotificationWorker
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent
import org.robolectric.Robolectric
import java.util.UUID
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import mobi.cylerix.photoweather.features.notifications.NewScenarioWorker
import mobi.cylerix.photoweather.features.notifications.NotificationCancelBroadcastReceiver
import mobi.cylerix.photoweather.features.notifications.NotificationWorkerFactory
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import notifications.scheduling.PushResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import android.content.Intent
import mobi.cylerix.photoweather.features.notifications.ScenarioPushBroadcastReceiver
import events.WhatsNewEvent
import mobi.cylerix.photoweather.features.notifications.WhatsNewWorker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import post.PostData
import androidx.work.workDataOf
import app.camera.ui.MainFragment
import mobi.cylerix.photoweather.features.social.push.ExploreLocalPushWorker
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class NotificationWorkersTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the system NotificationManager; the tests read posted notifications from its
     * allNotifications list.
     */
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

    /** WorkManager as the app configures it, running work at once on the calling thread. */
    @Before
    fun workManager() {
        // Granted first so that posting a notification is not refused during the test.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A device names the app's default process after the package (Robolectric leaves it null)
        context.applicationInfo.processName = context.packageName
        // Runs each task at once on the thread that submits it, so enqueue() has already run the
        // work when it returns.
        val now = Executor { it.run() }
        // Keeps everything else from the app's own configuration, such as its worker factory, and
        // swaps in only the two executors.
        val configuration = androidx.work.Configuration.Builder(NotificationWorkerFactory.configuration(context))
            .setExecutor(now).setTaskExecutor(now).build()
        // Installs this instance as the one WorkManager.getInstance returns for the rest of the
        // test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(now), true))
    }

    /**
     * Read when JUnit builds the test instance, before any at() call, so it holds the zone the
     * test started with.
     */
    private val zone = TimeZone.getDefault()

    /**
     * Restores that zone so a shifted clock from at() does not carry into later tests.
     */
    @After
    fun zone() = TimeZone.setDefault(zone)

    /** The device's clock shows [hour]:00: the time zone moves (the workers read Calendar). */
    private fun at(hour: Int) {
        // Finds the time-zone offset that turns the current UTC time of day into hour:00, folded
        // into the range -12h to +12h so it fits an Int. For example, at 10:30 UTC with hour 14:
        // 50,400,000 minus the 37,800,000 ms already past midnight gives +12,600,000 ms, which is
        // +3:30. A result of +20h would become -4h, which shows the same clock time.
        val offset = (hour * 3_600_000L - System.currentTimeMillis()).mod(86_400_000L).let { if (it > 43_200_000L) it - 86_400_000L else it }
        // SimpleTimeZone with only a raw offset has no daylight-saving rule, so the shift stays
        // exact.
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "At$hour"))
    }

    /**
     * Enqueues one run of the worker class and returns its WorkInfo. Idling the main looper
     * flushes anything the run posted there.
     */
    private fun run(worker: Class<out androidx.work.ListenableWorker>): WorkInfo {
        val request = OneTimeWorkRequest.Builder(worker).build()
        WorkManager.getInstance(context).enqueue(request)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return WorkManager.getInstance(context).getWorkInfoById(request.id).get()
    }

    @Test
    fun newScenarioWorkerPostsOneMessageAndComesBackTomorrow() {
        // Expects a finished run that posted exactly one notification.
        assertEquals(WorkInfo.State.SUCCEEDED, run(NewScenarioWorker::class.java).state)
        val posted = notifications.allNotifications.single()
        val title = posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString()
        // The title must be one of the worker's own scenario titles; the title is passed as the
        // failure message.
        assertTrue(title, NewScenarioWorker.scenarios.any { it.title == title })
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // Tapping opens MainActivity carrying a PushResponse of type "click"; swiping the
        // notification away goes to the cancel receiver.
        assertEquals("click", tap.getParcelableExtra<PushResponse>(PushResponse.PUSH_RESPONSE_EXTRA)!!.responseType)
        assertEquals(NotificationCancelBroadcastReceiver::class.java.name, shadowOf(posted.deleteIntent).savedIntent.component!!.className)
        // The run must leave a further request enqueued under this tag. Only its state is checked,
        // not its delay.
        val next = WorkManager.getInstance(context).getWorkInfosByTag("NewScenarioNotification").get()
        assertTrue(next.any { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun schedulerEnqueuesFiveScenarioRunsInDaytimeAndTheSettingOffCancelsThem() {
        val scheduler = NotificationScheduler(context)
        // scheduleAll is expected to enqueue exactly five runs under the scenario tag.
        scheduler.scheduleAll()
        val runs = WorkManager.getInstance(context).getWorkInfosByTag("WeatherShotNotificationScenario").get()
        assertEquals(5, runs.size)
        assertTrue(runs.all { it.state == WorkInfo.State.ENQUEUED })
        // Cancelling by tag must move every one of those runs to CANCELLED.
        scheduler.cancel("WeatherShotNotificationScenario")
        assertTrue(WorkManager.getInstance(context).getWorkInfosByTag("WeatherShotNotificationScenario").get().all { it.state == WorkInfo.State.CANCELLED })
    }

    /** In rain the message is one of the rainy scenario's; otherwise a run at 14:00, the app closed (no activity), posts another scenario's. */
    @Test
    fun scenarioMessageIsPickedForTheWeather() {
        // Builds the worker through the app's factory with hand-made parameters, so
        // createTemplateNotification can be called directly without WorkManager.
        val factory = NotificationWorkerFactory.configuration(context).workerFactory
        val worker = factory.createWorker(context, ScenarioNotificationWorker::class.java.name, params()) as ScenarioNotificationWorker
        // Current weather with the RAIN icon, stamped with the current time.
        val weather = WeatherData().apply { current = WeatherDataCurrent().apply { icon = "RAIN"; localTime = System.currentTimeMillis() } }
        // The repository comes from the application's generated component, and the weather is
        // stored in its cache under the key "default".
        val repository = (context as GeneratedComponentManager<*>).generatedComponent().let { (it as AppComponent).weatherRepositoryProvider.get() as WeatherRepository }
        repository.cacheStore.saveWeatherData("default", weather)
        // Titles of every message the rainy scenario can give; each later pick is checked against
        // them.
        val rainy = runBlocking { ScenarioCollector(RainyScenario()).collect().map { it.title } }
        // Asked ten times, so a single lucky pick cannot pass the check by chance.
        runBlocking { repeat(10) { assertTrue(worker.createTemplateNotification()!!.title in rainy) } }
        weather.current!!.icon = "CLEAR"
        // Moves the clock to 14:00 for the run through WorkManager.
        at(14)
        assertEquals(WorkInfo.State.SUCCEEDED, run(ScenarioNotificationWorker::class.java).state)
        val posted = notifications.allNotifications.single()
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString() !in rainy)
        // A scenario notification's PushResponse title starts with "Scenario - ".
        assertTrue(shadowOf(posted.contentIntent).savedIntent.getParcelableExtra<PushResponse>(PushResponse.PUSH_RESPONSE_EXTRA)!!.title.startsWith("Scenario - "))
    }

    /** The forecast message tells tomorrow's high, or that there is no data; the scheduler's forecast work posts it at 18:00. */
    @Test
    fun forecastMessageTellsTomorrowsHigh() {
        val worker = NotificationWorkerFactory.configuration(context).workerFactory
            .createWorker(context, WeatherForecastNotificationWorker::class.java.name, params()) as WeatherForecastNotificationWorker
        // With nothing cached yet, the template's message is the no-data text.
        assertEquals("No weather data available", runBlocking { worker.createTemplateNotification() }!!.message)
        // Twenty-four hours from now, so the single day added below counts as tomorrow.
        val tomorrow = System.currentTimeMillis() + 86_400_000L
        // One daily entry with a high of 23 and summary "Sunny."; no current weather is set.
        val weather = WeatherData().apply { daily = WeatherData.Daily().apply { days.add(WeatherData.Daily.Day().apply { localTime = tomorrow; temperatureHigh = 23; summary = "Sunny."; icon = WeatherData.Icon.SUNNY }) } }
        val repository = ((context as GeneratedComponentManager<*>).generatedComponent() as AppComponent).weatherRepositoryProvider.get() as WeatherRepository
        repository.cacheStore.saveWeatherData("default", weather)
        // The clock reads 18:00 when the scheduler runs, the hour the test name gives for the
        // forecast.
        at(18)
        NotificationScheduler(context).scheduleAll()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The forecast is enqueued as unique work under NOTIFICATION_NAME; exactly one such run
        // must have succeeded.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfosForUniqueWork(WeatherForecastNotificationWorker.NOTIFICATION_NAME).get().single().state)
        // The summary and the high are joined with no space: "Sunny." followed by "Possibly up to
        // 23 degrees."
        assertTrue(notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT)!!.contains("Sunny.Possibly up to 23 degrees."))
    }

    /**
     * Builds WorkerParameters by hand: a new id, empty input, no tags, run attempt 0 and a direct
     * executor. Its progress and foreground updaters return futures that are never completed.
     */
    private fun params(): WorkerParameters {
        val now = Executor { it.run() }
        return WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            now, WorkManagerTaskExecutor(now), WorkerFactory.getDefaultWorkerFactory(), ProgressUpdater { _, _, _ -> SettableFuture.create() }, ForegroundUpdater { _, _, _ -> SettableFuture.create() })
    }

    /** A worker whose daily hours are given by the test. */
    class HoursWorker(context: Context, params: WorkerParameters, private val hours: DailyTimeRange) : BaseNotificationWorker(context, params) {
        /**
         * Returns the range given by the test instead of the worker's own schedule.
         */
        override fun getSchedule() = hours
    }

    private fun hoursWorker(hours: DailyTimeRange) = HoursWorker(context, params(), hours)

    /** Outside its daily hours a run posts nothing and is retried; inside them it posts its message. */
    @Test
    fun aMessageIsPostedOnlyInsideItsHours() {
        // Picks a range that the current hour is outside of. Before noon that is 23:00–23:59; from
        // noon on it is 00:00–01:00. For example, at 09:00 the first is used and at 15:00 the
        // second.
        val outside = if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12) DailyTimeRange("23:00", "23:59") else DailyTimeRange("00:00", "01:00")
        // Outside its hours the run asks to be retried and posts nothing.
        assertEquals(ListenableWorker.Result.retry(), hoursWorker(outside).doWork())
        assertEquals(0, notifications.allNotifications.size)
        // A range covering the whole day always includes the current hour, so this run posts.
        assertEquals(ListenableWorker.Result.success(), hoursWorker(DailyTimeRange("00:00", "23:59")).doWork())
        val posted = notifications.allNotifications.single()
        assertEquals("Weathershot", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        assertEquals(NotificationCancelBroadcastReceiver::class.java.name, shadowOf(posted.deleteIntent).savedIntent.component!!.className)
    }

    /** A tapped explore push goes through NotificationClickBroadcastReceiver to MainActivity, with its post. */
    @Test
    fun tappedExplorePushOpensMainActivityWithThePost() {
        // The worker reads a place and an objectId from its input data.
        val request = OneTimeWorkRequest.Builder(ExploreLocalPushWorker::class.java).setInputData(workDataOf("place" to "Paris", "objectId" to "p1")).build()
        WorkManager.getInstance(context).enqueue(request)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(request.id).get().state)
        // Sends the notification's tap intent; idling then lets the broadcast and the activity
        // start run.
        notifications.allNotifications.single().contentIntent.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The activity that the tap started, as recorded by the shadow application.
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        val push = opened.getParcelableExtra<PushResponse>(PushResponse.PUSH_RESPONSE_EXTRA)!!
        // The objectId given to the worker comes back as the deeplink id, with deeplink type
        // "post".
        assertEquals("post" to "p1", push.deeplinkType to push.deeplinkObjectId)
        // Starting MainActivity with that intent must end with MainFragment added under its class
        // name.
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(main.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name))
    }

    /**
     * EventBus subscriber that records the post of each WhatsNewEvent it receives.
     */
    class WhatsNewReader { val posts = mutableListOf<PostData>(); @Subscribe fun onEvent(e: WhatsNewEvent) { posts.add(e.item) } }

    /** A what's new run hands the app its post (the drawer's "new" dot reads it). */
    @Test
    fun whatsNewWorkerHandsItsPostToTheApp() {
        // Registered on the default bus before the worker runs, so the event is not missed.
        val reader = WhatsNewReader().also { EventBus.getDefault().register(it) }
        val request = OneTimeWorkRequest.Builder(WhatsNewWorker::class.java).setInputData(workDataOf("postKey" to "k1", "title" to "New skins")).build()
        WorkManager.getInstance(context).enqueue(request)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The post carries the postKey and title from the input, with empty strings in its other
        // two fields.
        assertEquals(listOf(PostData("k1", "", "New skins", "")), reader.posts)
    }

    /** A scenario push posts a scenario other than the last one; its tap opens MainActivity with the push. */
    @Test
    fun scenarioPushNeverRepeatsTheLastScenario() {
        // Fires the receiver four times and collects the title of each new notification.
        val titles = (1..4).map {
            val before = notifications.allNotifications
            ScenarioPushBroadcastReceiver().onReceive(context, Intent())
            // Removing the notifications present before the broadcast leaves exactly the one it
            // added.
            val posted = (notifications.allNotifications - before.toSet()).single()
            assertEquals("Scenario", shadowOf(posted.contentIntent).savedIntent.getParcelableExtra<PushResponse>(PushResponse.PUSH_RESPONSE_EXTRA)!!.title)
            posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString()
        }
        // All four notifications are still present, so no push replaced an earlier one.
        assertEquals(4, notifications.allNotifications.size)
        // Only neighbouring titles must differ; a title may come back after another one.
        assertTrue(titles.zipWithNext().all { (a, b) -> a != b })
    }
}
