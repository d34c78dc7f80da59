/*
 * A notification worker that allows posting only between 09:00 and 21:00 and builds its message
 * from weather, places, media and day data. createTemplateNotification reads the "default" weather
 * and places, loading them from storage when nothing is cached. It then finds today's and
 * tomorrow's high temperatures and collects candidate messages. When the current icon is RAIN or
 * SHOWER, only the rainy scenario's messages are collected; otherwise six scenarios' messages are
 * pooled. It returns one candidate drawn at random, with a chance proportional to its weight.
 */
package mobi.cylerix.photoweather.features.notifications

import android.content.Context
import androidx.work.WorkerParameters
import java.util.Calendar
import java.util.Collections
import java.util.Random
import java.util.concurrent.TimeUnit
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import notifications.scheduling.DailyTimeRange
import places.LocationPresenter
import app.data.DayInfoStore
import app.data.MediaRepository
import utils.isSameDay
import app.scenario.JournalScenario
import app.scenario.OccasionalScenario
import app.scenario.PushMessage
import app.scenario.RainyScenario
import app.scenario.ScenarioCollector
import app.scenario.ScenarioReminder
import app.scenario.SocialScenario
import app.scenario.SummerScenario
import app.scenario.WeatherTemperatureScenario
import app.weather.WeatherRepository

class ScenarioNotificationWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val weatherRepository: WeatherRepository,
    private val placesRepository: LocationPresenter,
    private val mediaRepository: MediaRepository,
    private val dayRepository: DayInfoStore
) : BaseNotificationWorker(appContext, workerParams) {

    companion object {
        val scenarioSchedule = DailyTimeRange(TimeUnit.DAYS, "09:00", "21:00")
    }

    override suspend fun createTemplateNotification(): PushMessage {
        // If the observed value is null, the repository restores from disk and the value is read
        // once more, so the result can still be null. Places follow the same pattern.
        val weatherForHomeAddress = weatherRepository.observeWeather("default").value ?: run {
            weatherRepository.restoreFromDisk()
            weatherRepository.observeWeather("default").value
        }

        val homeAddress = placesRepository.observePlaces("default").value ?: run {
            placesRepository.loadPlaces()
            placesRepository.observePlaces("default").value
        }

        val todayCalendar = Calendar.getInstance()
        val daysCalendar = Calendar.getInstance()

        // Both values are null when no weather data exists.
        val currentTemperature = (weatherForHomeAddress?.current?.temperature)
        val currentWeather = (weatherForHomeAddress?.current?.icon)

        //Try to retrieve information about today's weather
        daysCalendar.timeInMillis = weatherForHomeAddress?.current?.localTime ?: 0
        // The current reading is kept only when current.localTime falls on today's date. Otherwise
        // the temperatureHigh of today's entry in the daily list is used, or null if no entry
        // matches. A missing localTime counts as 0, the epoch, which never matches today.
        var todayTemperature = currentTemperature
        if (!daysCalendar.isSameDay(todayCalendar)) {
            val dailyWeather = weatherForHomeAddress?.daily?.days
            val todayDailyWeather = dailyWeather?.firstOrNull { dayData ->
                daysCalendar.timeInMillis = dayData.localTime ?: 0
                daysCalendar.isSameDay(todayCalendar)
            }
            todayTemperature = todayDailyWeather?.temperatureHigh
        }

        //Try to retrieve information about tomorrow's weather
        todayCalendar.add(Calendar.DAY_OF_YEAR, 1)
        // todayCalendar was moved one day ahead, so this search matches tomorrow's date.
        // daysCalendar is reused as scratch and overwritten for each day it checks.
        var tomorrowTemperature: Int? = null
        if (weatherForHomeAddress != null){
            val dailyWeather = weatherForHomeAddress.daily?.days
            val tomorrowDailyWeather = dailyWeather?.firstOrNull { dayData ->
                daysCalendar.timeInMillis = dayData.localTime ?: 0
                daysCalendar.isSameDay(todayCalendar)
            }
            tomorrowTemperature = tomorrowDailyWeather?.temperatureHigh
        }

        // valueOf throws IllegalArgumentException for a name that is not in WeatherData.Icon. A
        // null icon gives null, which falls to the else branch.
        val weatherEnum = currentWeather?.let { WeatherData.Icon.valueOf(it) }
        val processedNotifications = when(weatherEnum) {
            WeatherData.Icon.RAIN, WeatherData.Icon.SHOWER -> {
                ScenarioCollector(RainyScenario()).collect()
            }

            // Otherwise go with other scenarios
            else -> {
                val temperatureBasedScenario = WeatherTemperatureScenario(todayTemperature, tomorrowTemperature)

                // Uses the first place of type "locality", or null if there is none.
                val cityName = homeAddress?.firstOrNull { it.type == "locality" }?.name
                val importedScenarioList = listOf(
                    temperatureBasedScenario,
                    ScenarioReminder(todayTemperature, cityName, dayRepository),
                    OccasionalScenario(todayTemperature),
                    JournalScenario(mediaRepository),
                    SummerScenario(),
                    SocialScenario()
                )

                val messages: MutableList<PushMessage> = ArrayList()

                // All scenarios' messages go into one pool, and only their weights decide the
                // pick.
                for (scenario in importedScenarioList) {
                    val processedNotifications = scenario.getMessages()
                    messages.addAll(processedNotifications)
                }

                messages
            }
        }

        val chanceList = processedNotifications.toMutableList()
        // The shuffle works on a copy, so the collected list itself is not reordered.
        Collections.shuffle(chanceList)
        // Pick a message at random, weighted by its weight
        val randomGenerator = Random()
        // The total weight must be positive. An empty pool, or one whose weights are all zero,
        // makes nextInt(0) throw IllegalArgumentException.
        var pickResult = 0
        var total = 0
        for (node in chanceList) {
            total += node.weight
        }
        // Example: weights 1, 3 and 1 give a total of 5. An index of 0 picks the first message, 1
        // to 3 pick the second, and 4 picks the third, so the second has a 3 in 5 chance.
        var index = randomGenerator.nextInt(total)
        val iterator: Iterator<PushMessage> = chanceList.iterator()
        while (iterator.hasNext()) {
            val node: PushMessage = iterator.next()
            if (index < node.weight) {
                pickResult = chanceList.indexOf(node)
                break
            }
            index -= node.weight
        }

        return chanceList[pickResult]
    }

    /**
     * doWork reads this override, so the window check uses 09:00–21:00 instead of the base class's
     * whole-day range.
     */
    override fun getSchedule(): DailyTimeRange = scenarioSchedule

    override fun getNotificationName() = "WeatherShotNotificationScenario"
}
