/*
 * Fills a list of push messages for the reminder scenario: one fixed prompt, a seasonal one in
 * May, and others built from day records stored around one month and one year before today. Each
 * record range is loaded on the IO dispatcher, and every message carries the same type string.
 * Messages are only appended, so their order in the caller's list follows the steps below.
 */
package app.scenario

import kotlinx.coroutines.Dispatchers
import app.data.DayInfoStore
import app.data.LoadDayInfoRange
import kotlinx.coroutines.withContext
import java.util.Calendar

class ScenarioReminder(
    val temperature: Int?,
    val city: String?,
    val repository: DayInfoStore
) : Scenario() {

    override suspend fun populate(list: ArrayList<PushMessage>) {

        val type = "Scenario - Remind"
        list.add(PushMessage(title = "\uD83C\uDF1E Think...", message = "Which place makes you smile? :)", type = type))

        // Calendar.getInstance() gives the current time in the default zone; this same instance is
        // then shifted to build the month-ago window.
        var calendar = Calendar.getInstance()
        if (calendar.get(Calendar.MONTH) == Calendar.MAY)
            list.add(PushMessage(
                title = "\uD83C\uDF1E\uD83C\uDF1E Summer is just around the corner!",
                message = "\uD83D\uDE0D It's getting warmer every day! \uD83D\uDE0D", type = type))

        // Entries from around the same day one month ago
        calendar.add(Calendar.MONTH, -1)
        // Going back one day and then forward two gives a three-day span around the target day,
        // e.g. today 15 June gives 14 May to 16 May.
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val tMinus = calendar.time
        calendar.add(Calendar.DAY_OF_YEAR, 2)
        var tPlus = calendar.time

        // The loader instance is invoked as a function; its result is kept as monthAgo for the
        // combined suggestion at the end, even when it is empty.
        val monthAgo = withContext(Dispatchers.IO) { LoadDayInfoRange(repository, tMinus, tPlus)() }.also { result ->
            if (result.isNotEmpty()) {
                list.add(PushMessage(
                    title = "\uD83C\uDF1E A month ago it was ${result.random().temperature} degrees.",
                    message = "How many is now? \uD83C\uDF1E\uD83C\uDF1E", type = type))
                // A null temperature becomes Int.MIN_VALUE, so a null current temperature never
                // wins, and a null stored one loses to any known current value above
                // Int.MIN_VALUE.
                if ((temperature ?: Int.MIN_VALUE) > (result.random().temperature ?: Int.MIN_VALUE))
                    list.add(PushMessage(
                        title = "\uD83C\uDF1E Beautiful day! \uD83C\uDF1E",
                        message = "The weather is much better than a month ago! \uD83D\uDE0D Take advantage of this! \uD83D\uDE0D", type = type))
            }
        }

        // Entries from around the same day one year ago
        calendar = Calendar.getInstance()
        // A fresh calendar is needed because the first one was moved a month back; the same
        // three-day span is then built around this date one year ago.
        calendar.add(Calendar.YEAR, -1)
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yMinus = calendar.time
        calendar.add(Calendar.DAY_OF_YEAR, 2)
        var yPlus = calendar.time

        val yearAgo = withContext(Dispatchers.IO) { LoadDayInfoRange(repository, yMinus, yPlus)() }.also { result ->
            if (result.isNotEmpty()) {
                list.add(PushMessage(
                    title = "\uD83C\uDF1E Check what you were doing a year ago! \uD83C\uDF1E",
                    message = "With Weathershot, you have all the memories at your fingertips! \uD83C\uDF1E", type = type))
                if ((temperature ?: Int.MIN_VALUE) > (result.random().temperature ?: Int.MIN_VALUE))
                    list.add(PushMessage(
                        title = "\uD83C\uDF1E Beautiful day! \uD83C\uDF1E",
                        message = "The weather is much better than last year! \uD83D\uDE0D Take advantage of this! \uD83D\uDE0D", type = type))
                // Entries with a null location are skipped. When city is null, no entry is
                // picked.
                result.firstOrNull { city?.let { c -> it.location?.contains(c) } == false }?.run {
                    list.add(PushMessage(
                        title = "\uD83C\uDF1EA year ago you were in ${location}!",
                        message = "The weather was beautiful! \uD83C\uDF1E Where will be your next trip?", type = type))
                }
            }
        }

        // union builds a set, so equal entries from both windows appear once; shuffling makes the
        // suggested location vary between calls.
        val newList = (monthAgo union yearAgo).shuffled()
        // Picks an entry whose location is non-null and does not contain the current city; if city
        // is null or no entry qualifies, nothing is added.
        newList.firstOrNull { city?.let { c -> it.location?.contains(c) } == false }?.run {
            list.add(PushMessage(
                title = "\uD83C\uDF1EDo you love ${location}? \uD83C\uDF1E",
                message = "When the next trip?", type = type))
        }

    }

    companion object
}
