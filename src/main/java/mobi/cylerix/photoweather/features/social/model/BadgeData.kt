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
    var repeatFrom: Long = 0,
    var repeatUntil: Long = 0,
    /** Awards needed for the badge; the count is read from achievementsProgress/<document>.<field>. */
    var threshold: Int = 1,
    var progressId: String? = null,
) {
    /**
     * The event's start and end around [calendar]: activeFrom..activeUntil, or for a repeatable badge
     * repeatFrom..repeatUntil moved to the calendar's year.
     */
    fun getEventRange(calendar: Calendar): Pair<Calendar, Calendar> {
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        start.timeInMillis = if (isRepeatable) repeatFrom else activeFrom
        end.timeInMillis = if (isRepeatable) repeatUntil else activeUntil
        if (isRepeatable) {
            val years = calendar.get(Calendar.YEAR) - start.get(Calendar.YEAR)
            start.add(Calendar.YEAR, years)
            end.add(Calendar.YEAR, years)
        }
        return Pair(start, end)
    }

    /** The progress path ("document.field"); a repeatable badge counts each year apart. */
    fun getFullProgressId(year: Int): String? = progressId?.let { if (isRepeatable) it + year else it }
}

/** Badges shown together; unless showAllInUserProfile, a profile shows only the first one the user owns. */
@Serializable
class BadgesGroup(var id: String = "", var badgesIds: List<String> = emptyList(), var showAllInUserProfile: Boolean = false)

@Serializable
class BadgesCategory(var id: String = "", var name: String = "")
