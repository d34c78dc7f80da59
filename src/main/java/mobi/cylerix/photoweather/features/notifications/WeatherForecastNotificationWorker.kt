/*
 * Builds the evening push message about tomorrow's forecast for a worker built on
 * BaseNotificationWorker. createTemplateNotification reads the weather value the repository
 * currently holds for the "default" key. It then finds the daily entry that falls on tomorrow and
 * turns it into a randomized text. When the data or the matching day is missing, it returns a
 * fixed fallback message instead. getSchedule and getNotificationName give the base class the
 * schedule and name kept in the companion object.
 */
package mobi.cylerix.photoweather.features.notifications

import android.content.Context
import androidx.work.WorkerParameters
import utils.isSameDay
import app.weather.WeatherRepository
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import notifications.scheduling.DailyTimeRange
import app.scenario.PushMessage
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Weather forecast notification worker responsible for notification about forecast for next day.
 */
class WeatherForecastNotificationWorker(
    context: Context,
    workerParams: WorkerParameters,
    private val repository: WeatherRepository
) : BaseNotificationWorker(context, workerParams) {

    override suspend fun createTemplateNotification(): PushMessage? {
        // Starts as the no-data fallback; later branches replace it with either the no-tomorrow
        // message or the composed forecast, never both.
        var pushMessage: PushMessage?

        //Default message
        pushMessage = PushMessage(
            "Weather Forecast",
            "No weather data available", NOTIFICATION_NAME, 1, ""
        )

        // Only the value already present at call time is read, and nothing is awaited; if that
        // value, its daily block or the day list is null, the default message stands.
        repository.observeWeather("default").value?.daily?.days?.let { days ->
            val tomorrow = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, 1)
            }

            val tomorrowForecast = days.firstOrNull {
                // Each entry's localTime is read as epoch milliseconds and a missing value becomes
                // 0; firstOrNull keeps only the first entry that matches tomorrow.
                tomorrow.isSameDay(Calendar.getInstance().apply { timeInMillis = it.localTime ?: 0 })
            }

            if (tomorrowForecast == null) {
                pushMessage = PushMessage(
                    "Weather Forecast",
                    "No data for tomorrow", NOTIFICATION_NAME, 1, ""
                )
            }

            tomorrowForecast?.let {
                // The composed message uses a different PushMessage constructor from the two
                // fallbacks.
                pushMessage = PushMessage(
                    1, 32, "Weathershot", buildString {
                        // A summary equal to "unknown" replaces both the opener and the summary
                        // with one fixed line.
                        if (it.summary == "unknown") {
                            append("It seems tomorrow is a big unknown! \uD83E\uDD14 ")
                        } else {
                            // Otherwise one of three openers is picked at random, each ending in a
                            // space, and the summary text follows it directly.
                            append(
                                listOf(
                                    "Hey! About tomorrow: ",
                                    "Wanna know about tomorrow? ",
                                    "We have some intel about tomorrow. "
                                ).random()
                            )
                            append(it.summary)

                        }

                        // Here it is the high temperature, shadowing the forecast, and it is
                        // inserted unchanged with no unit, e.g. a high of 21 yields "Possibly up
                        // to 21 degrees. ".
                        it.temperatureHigh?.let {
                            append("Possibly up to $it degrees. ")
                        }

                        val messages = ArrayList<String>()

                        // Every branch, including else for any other icon or a null one, adds at
                        // least two lines, so messages is never empty when random() picks from it.
                        when (it.icon) {
                            WeatherData.Icon.CLOUDY, WeatherData.Icon.PARTLY_CLOUDY -> {
                                messages.add("Don't let the weather cloud your thoughts! \u2601\uFE0F\uD83D\uDE09")
                                messages.add("A lot of shade from the sky! \uD83D\uDE42")
                                messages.add("\uD83C\uDF25 Seems cloudy, maybe even dreamy \uD83D\uDE0F")
                            }

                            WeatherData.Icon.CLEAR, WeatherData.Icon.SUNNY -> {
                                messages.add("\uD83C\uDF1E What a beautiful time! \uD83C\uDF1E")
                                messages.add("Clean skies above! \uD83C\uDF1E")
                                messages.add("\uD83C\uDF1E Positive vibes incoming \uD83D\uDE0E")
                            }

                            WeatherData.Icon.SNOW -> {
                                messages.add("Maybe a time for a snowball fight? \u2603\uFE0F")
                                messages.add("\u2744\uFE0FDo You want to build a snowman? \u26C4\uFE0F")
                                messages.add("\uD83C\uDF28 Winter is coming! \uD83C\uDF28")
                            }

                            WeatherData.Icon.SLEET -> {
                                messages.add("Be careful on the streets! \uD83C\uDF28\uD83C\uDF27")
                                messages.add("\uD83C\uDF27 Better prepare, might be unpleasant \uD83C\uDF28")
                                messages.add("Might be a bit harsh \uD83E\uDDE3\uD83C\uDF02")
                            }

                            WeatherData.Icon.WIND -> {
                                messages.add("Don't get swayed away! \uD83D\uDE09\uD83C\uDF2C")
                                messages.add("The answer my friend, is blowing in the wind \uD83D\uDCA8\uD83C\uDFB5")
                                messages.add("Hope You won't have to... bend the knee... before the force of wind \uD83D\uDE09\uD83C\uDF2C")
                            }

                            WeatherData.Icon.FOG -> {
                                messages.add("Mysterious aura in the mist \uD83D\uDC40\uD83C\uDF2B")
                                messages.add("\uD83C\uDF2B Even if You get lost in the mist, a ray of hope is always there! \uD83C\uDF2B")
                                messages.add("Might be a bit harder to see through the mist \uD83C\uDF2B")
                            }

                            WeatherData.Icon.RAIN -> {
                                messages.add("Be careful, might be a good idea to take an umbrella \u2602")
                                messages.add("\u2614\uFE0F This could be a beautiful day even if You get soaky! \uD83D\uDCA6")
                                messages.add("Let's hope it's not gonna be a purple rain \uD83D\uDE1C\u2614\uFE0F")
                            }

                            else -> {
                                messages.add("Wow, don't even know what to expect! \uD83D\uDE35 Comets? \u2604\uFE0FTornadoes? \uD83C\uDF2A Laser raptors? \uD83E\uDD96")
                                messages.add("Seems like a great mystery, look forward to finding out! \uD83D\uDD0E\uD83D\uDC40")
                            }
                        }

                        append(messages.random())
                    }, NOTIFICATION_NAME, ""
                )

            }
        }

        return pushMessage
    }

    override fun getSchedule(): DailyTimeRange = schedule

    override fun getNotificationName(): String = NOTIFICATION_NAME

    companion object {

        /**
         * Passed both as the worker's notification name and as an argument to every PushMessage
         * this worker builds.
         */
        const val NOTIFICATION_NAME = "WeatherShotNotificationForecast"

        @JvmField
        val schedule = DailyTimeRange(TimeUnit.DAYS, "17:00", "20:00")
    }
}
