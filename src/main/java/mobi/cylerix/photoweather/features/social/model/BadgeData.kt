package mobi.cylerix.photoweather.features.social.model

import kotlinx.serialization.Serializable
import java.util.Calendar

/** A badge definition from the social app's achievements/badges.json; imageName is the local file of its picture. */
@Serializable
class BadgeData(
    var id: String = "",
    var name: String = "",
    var description: String = "",
    var shortSummary: String = "",
    var categoryId: String = "",
    var imageName: String = "",
    var imageUrl: String = "",
    var targetApp: String? = null,
    var isEvent: Boolean = false,
    var isRepeatable: Boolean = false,
    var activeFrom: Long = 0,
    var activeUntil: Long = 0,
    /** A repeatable event's yearly period, as day and month ("24.12"). */
    var repeatFrom: String? = null,
    var repeatUntil: String? = null,
    /** Awards needed for the badge; the count is read from achievementsProgress/<document>.<field>. */
    var threshold: Int = 1,
    var progressId: String? = null,
) {
    /**
     * The event's start and end for [calendar]: activeFrom..activeUntil, or for a repeatable badge the
     * yearly period that covers or follows the date, as the badge list places it across the year's end.
     */
    fun getEventRange(calendar: Calendar): Pair<Calendar, Calendar> {
        val start = Calendar.getInstance().apply { timeInMillis = activeFrom }
        val end = Calendar.getInstance().apply { timeInMillis = activeUntil }
        val from = dayAndMonth(repeatFrom)
        val until = dayAndMonth(repeatUntil)
        if (isRepeatable && from != null && until != null) {
            val year = calendar.get(Calendar.YEAR)
            start.clear()
            start.set(year, from[1] - 1, from[0])
            end.clear()
            end.set(year, until[1] - 1, until[0])
            if (end.before(start)) {
                if (calendar.before(end)) start.add(Calendar.YEAR, -1) else end.add(Calendar.YEAR, 1)
            } else if (calendar.after(end)) {
                start.add(Calendar.YEAR, 1)
                end.add(Calendar.YEAR, 1)
            }
        }
        return Pair(start, end)
    }

    private fun dayAndMonth(text: String?): List<Int>? =
        text?.let { Regex("\\d+").findAll(it).map { m -> m.value.toInt() }.toList() }?.takeIf { it.size > 1 && it[0] > 0 && it[1] > 0 }

    /** The progress path ("document.field"); a repeatable badge counts each year apart. */
    fun getFullProgressId(year: Int): String? = progressId?.let { if (isRepeatable) it + year else it }
}

/** Badges shown together; unless showAllInUserProfile, a profile shows only the first one the user owns. */
@Serializable
class BadgesGroup(var id: String = "", var badgesIds: List<String> = emptyList(), var showAllInUserProfile: Boolean = false)

@Serializable
class BadgesCategory(var id: String = "", var name: String = "")
