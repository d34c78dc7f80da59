/*
 * A WorkManager worker that posts one notification only when three checks pass: the current time
 * is inside a daily window, the app is not marked killed, and the general notifications preference
 * is on. Subclasses change the window, name and message by overriding getSchedule,
 * getNotificationName and createTemplateNotification. doWork reads getSchedule and passes the
 * worker itself to PushNotificationPoster. If any check fails, doWork returns retry so WorkManager
 * runs it again later; a thrown error returns failure instead.
 */
package mobi.cylerix.photoweather.features.notifications

import android.content.Context
import androidx.preference.PreferenceManager
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import mobi.cylerix.photoweather.application.MyApplication
import notifications.scheduling.DailyTimeRange
import notifications.scheduling.PushNotificationPoster
import app.scenario.PushMessage

open class BaseNotificationWorker(
    val appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    companion object {
        /**
         * Spans the whole day, so the default worker is limited only by the other two checks.
         */
        val defaultSchedule = DailyTimeRange(TimeUnit.DAYS, "00:00", "23:59")
    }

    open fun getSchedule(): DailyTimeRange = defaultSchedule

    open fun getNotificationName() = "WeatherShotBaseNotification"

    open suspend fun createTemplateNotification(): PushMessage? = PushMessage(
        title = "Weathershot",
        weight = 1,
        message = "This is a template for notification!",
        type = "TEMPLATE",
        icon = ""
    )

    override fun doWork(): Result {
        val context = appContext
        val settings = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        val currentCalendar = Calendar.getInstance()

        val schedule = getSchedule()
        // Each bound is "HH:MM". Splitting with a limit of 2 gives hour and minute, for example
        // "09:00" becomes [9, 0]. A string without a colon leaves one element, and reading min[1]
        // throws.
        val min = schedule.dailyMinTime.split(Regex(":"), 2).map { it.toInt() }
        val max = schedule.dailyMaxTime.split(Regex(":"), 2).map { it.toInt() }

        // Both bounds fall on today's date with the hour and minute replaced. Their seconds and
        // milliseconds keep the values the clock had when each Calendar was made.
        val minCalendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, min[0])
            set(Calendar.MINUTE, min[1])
        }
        val maxCalendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, max[0])
            set(Calendar.MINUTE, max[1])
        }

        // Both comparisons are strict. With 09:00–21:00, a run at 12:30 passes, while runs at
        // 08:59 or 21:30 fall through to retry.
        val canSendNotification =
            currentCalendar.after(minCalendar) && currentCalendar.before(maxCalendar)

        // Reads the helper that MyApplication.onCreate sets; this is the same flag isSuspended
        // reports.
        if (canSendNotification && !(context.applicationContext as MyApplication).mainActivityHelper.isKilled) {
            // A missing preference counts as enabled, and a disabled one also ends in retry.
            if (settings.getBoolean("key_notifications_general", true)) {
                try {
                    // runBlocking holds the worker's background thread until post returns.
                    runBlocking {
                        PushNotificationPoster(this@BaseNotificationWorker).post()
                    }
                    return Result.success()
                } catch (e: Throwable) {
                    val sw = StringWriter()
                    PrintWriter(sw).use { e.printStackTrace(it) }
                    // Any Throwable ends the run with failure, which WorkManager does not
                    // reschedule.
                    return Result.failure()
                }
            }
        }
        return Result.retry()
    }
}
