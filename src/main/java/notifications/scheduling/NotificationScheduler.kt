/*
 * Schedules local notifications as WorkManager requests that run the worker classes later.
 * Scenario notifications are five tagged one-time requests at growing intervals, next to one
 * unique forecast request, and each scheduling pass first cancels the earlier scenario set. A
 * what's-new notification is one tagged request delayed to a given time. Cancelling goes by unique
 * name for the forecast tag and by tag for every other tag.
 */
package notifications.scheduling

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import mobi.cylerix.photoweather.features.notifications.ScenarioNotificationWorker
import mobi.cylerix.photoweather.features.notifications.WeatherForecastNotificationWorker
import mobi.cylerix.photoweather.features.notifications.WhatsNewWorker
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class NotificationScheduler(val context: Context) {

    val workManager: WorkManager = WorkManager.getInstance(context)

    fun cancelNotification(notificationTypeTag: String) {
        if (notificationTypeTag == "WeatherShotNotificationForecast") {
            // forecast notifications are scheduled as unique work
            workManager.cancelUniqueWork(notificationTypeTag)
        } else {
            // Removes every request with the tag, e.g. all five pending scenario requests at once.
            workManager.cancelAllWorkByTag(notificationTypeTag)
        }
    }

    fun cancel(notificationTypeTag: String) = cancelNotification(notificationTypeTag)

    /**
     * What's-new work is not included; it needs its own call with a release time.
     */
    fun scheduleAll() = scheduleScenarioNotifications()

    /**
     * Cancels earlier scenario work, then enqueues five one-time requests. Each runs at a random
     * hour from 9 to 19 and a random minute from 0 to 59. Beside them, tomorrow's forecast is one
     * unique work, replaced on each call; its worker posts only in its own hours.
     */
    fun scheduleScenarioNotifications() {
        // Without this, two calls would leave ten scenario requests pending.
        cancelNotification("WeatherShotNotificationScenario")

        val date = Calendar.getInstance()
        // Tomorrow at the current time of day; only hour and minute get replaced, so seconds and
        // milliseconds stay as they are now.
        date.add(Calendar.DAY_OF_YEAR, 1)
        Random.Default.let { random ->
            date.set(Calendar.HOUR_OF_DAY, random.nextInt(9, 20))
            date.set(Calendar.MINUTE, random.nextInt(0, 60))
        }
        val time1 = date.time.time

        // Offsets add up on one Calendar: days 1, 4 and 11 from today, then a month later, then
        // two months after that.
        date.add(Calendar.DAY_OF_YEAR, 3)
        Random.Default.let { random ->
            date.set(Calendar.HOUR_OF_DAY, random.nextInt(9, 20))
            date.set(Calendar.MINUTE, random.nextInt(0, 60))
        }
        val time2 = date.time.time

        date.add(Calendar.DAY_OF_YEAR, 7)
        Random.Default.let { random ->
            date.set(Calendar.HOUR_OF_DAY, random.nextInt(9, 20))
            date.set(Calendar.MINUTE, random.nextInt(0, 60))
        }
        val time3 = date.time.time

        date.add(Calendar.MONTH, 1)
        Random.Default.let { random ->
            date.set(Calendar.HOUR_OF_DAY, random.nextInt(9, 20))
            date.set(Calendar.MINUTE, random.nextInt(0, 60))
        }
        val time4 = date.time.time

        date.add(Calendar.MONTH, 2)
        Random.Default.let { random ->
            date.set(Calendar.HOUR_OF_DAY, random.nextInt(9, 20))
            date.set(Calendar.MINUTE, random.nextInt(0, 60))
        }
        val time5 = date.time.time

        val builder = OneTimeWorkRequest.Builder(ScenarioNotificationWorker::class.java)
        // When the worker returns a retry result, WorkManager waits 2, then 4, then 6 hours,
        // growing linearly per attempt.
        builder.setBackoffCriteria(BackoffPolicy.LINEAR, 2L, TimeUnit.HOURS)
        builder.addTag("WeatherShotNotificationScenario")
        // setInitialDelay overwrites the shared builder's delay, so each build() keeps the value
        // set just before it. Every target is on a later day, so delays are positive: at 23:30
        // with 9:15 drawn, time1 is 9 h 45 min away.
        val workRequest1 = builder.setInitialDelay(time1 - System.currentTimeMillis(), TimeUnit.MILLISECONDS).build()
        val workRequest2 = builder.setInitialDelay(time2 - System.currentTimeMillis(), TimeUnit.MILLISECONDS).build()
        val workRequest3 = builder.setInitialDelay(time3 - System.currentTimeMillis(), TimeUnit.MILLISECONDS).build()
        val workRequest4 = builder.setInitialDelay(time4 - System.currentTimeMillis(), TimeUnit.MILLISECONDS).build()
        val workRequest5 = builder.setInitialDelay(time5 - System.currentTimeMillis(), TimeUnit.MILLISECONDS).build()

        workManager.enqueue(workRequest1)
        workManager.enqueue(workRequest2)
        workManager.enqueue(workRequest3)
        workManager.enqueue(workRequest4)
        workManager.enqueue(workRequest5)
        // No initial delay, so it runs as soon as WorkManager allows; REPLACE drops a pending
        // request of the same name first.
        workManager.enqueueUniqueWork(WeatherForecastNotificationWorker.NOTIFICATION_NAME, ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(WeatherForecastNotificationWorker::class.java).build())
    }

    /**
     * When the time is not in the future nothing happens, and work already under the tag is kept.
     */
    fun scheduleWhatsNewNotification(tag: String, releaseNotificationTime: Long, arguments: Data) {
        val workManager = WorkManager.getInstance(context)
        val delay = releaseNotificationTime - System.currentTimeMillis()
        if (delay > 0) {
            // A repeat call swaps the pending request instead of adding a second one.
            workManager.cancelAllWorkByTag(tag)
            val oneTimeWorkRequestBuilder = OneTimeWorkRequest.Builder(WhatsNewWorker::class.java)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            oneTimeWorkRequestBuilder.setInputData(arguments)

            val workRequest = oneTimeWorkRequestBuilder.addTag(tag).build()
            workManager.enqueue(workRequest)
        }
    }
}
