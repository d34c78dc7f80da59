/*
 * Turns picture entries into the journal's flat row list. Months come newest first, each opened by
 * a DateValueC header and followed by one DateValueF per day in ascending order, filled from that
 * day's latest entry. Rows are then placed in front: a DateValueG for today, with its header if
 * needed, when no entry falls on today; a DateValueA while the first-launch preference is true or
 * absent; and a DateValueD when the remote flag is on and no user is signed in.
 */
package app.journal

import android.content.Context
import datemodel.DateValueA
import datemodel.DateValueC
import datemodel.DateValueD
import datemodel.DateValueF
import datemodel.DateValueG
import datemodel.DatedItem
import dates.DateUtils
import entities.PictureDetailsEntity
import preferences.DefaultPreferences
import remoteconfig.RemoteConfigHelper
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.TimeUnit

fun buildJournalEntries(entries: List<PictureDetailsEntity>, host: PlacesFragment): List<DatedItem> {
    val now = Date()
    val firstEntry = entries.firstOrNull()
    // Despite its name this span is in milliseconds and is taken from the list's first entry; an
    // empty list gives 0.
    val daysSinceFirst = if (firstEntry != null) now.time - firstEntry.timestamp.time else 0L
    // Never below 30 days: an entry 10 days old gives 30, one 45 days old gives 45.
    val daysRange = TimeUnit.DAYS.convert(daysSinceFirst, TimeUnit.MILLISECONDS).coerceAtLeast(30L)

    val allDays = ArrayList<Date>()
    // The inclusive range yields daysRange + 2 dates, newest first, so 30 gives today and the 31
    // days before it.
    for (i in 0..daysRange.toInt() + 1) {
        allDays.add(DateUtils.addDays(-i, now))
    }

    // Groups the days by year * 12 + month
    val byMonth = allDays.groupBy { day ->
        val cal = Calendar.getInstance().apply { time = day }
        val month = cal.get(Calendar.MONTH)
        // Calendar months are 0-based, so March 2024 keys as 2 + 2024 * 12 = 24290, one increasing
        // key per month.
        month + (cal.get(Calendar.YEAR) * 12)
    }

    val sortedMonths = TreeMap<Int, List<Date>>(Collections.reverseOrder()).apply {
        putAll(byMonth)
    }
    sortedMonths.values.forEach { value ->
        val dates = value as MutableList<Date>
        // allDays was built newest first, so this sort puts each month's earliest day first.
        if (dates.size > 1) {
            dates.sort()
        }
    }

    val result = ArrayList<DatedItem>()

    for (monthDates in sortedMonths.values) {
        val monthItems = ArrayList<DatedItem>()

        for (day in monthDates) {
            // Latest entry taken between the start of the day and one day later
            val matchingEntry = if (entries.isNotEmpty()) {
                val dayStart = Calendar.getInstance()
                    .apply { time = day; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
                    .time
                val dayEnd = DateUtils.addDays(1, dayStart)
                // Both bounds are inclusive, so an entry at exactly the next midnight also matches
                // the following day; maxByOrNull keeps the latest match.
                entries.filter { it.timestamp.time >= dayStart.time && it.timestamp.time <= dayEnd.time }
                    .maxByOrNull { it.timestamp }
            } else null

            val dayItem = DateValueF(day)
            if (matchingEntry != null) {
                dayItem.attemptCount = matchingEntry.width
                dayItem.retryLimit = matchingEntry.height
                dayItem.label = matchingEntry.path
                dayItem.enabled = matchingEntry.posts.isNotEmpty()
                // Video is tested first, so a video whose extension is gif still gets 3.
                dayItem.errorCode = when {
                    matchingEntry.isVideo -> 3
                    PictureDetailsEntity.getFileExtension(matchingEntry.mimeType ?: matchingEntry.path) == "gif" -> 2
                    else -> 0
                }
            }
            monthItems.add(dayItem)
        }

        // Each month group holds at least one date, so index 0 exists, and the header takes the
        // month's earliest day.
        monthItems.add(0, DateValueC(monthItems[0].date))
        result.addAll(monthItems)
    }

    // Matching era, year and day of year means the same calendar day in the default time zone.
    val hasTodayEntry = entries.any { entry ->
        val todayCal = Calendar.getInstance().apply { time = now }
        val entryCal = Calendar.getInstance().apply { time = entry.timestamp }
        todayCal.get(Calendar.ERA) == entryCal.get(Calendar.ERA) &&
        todayCal.get(Calendar.YEAR) == entryCal.get(Calendar.YEAR) &&
        todayCal.get(Calendar.DAY_OF_YEAR) == entryCal.get(Calendar.DAY_OF_YEAR)
    }

    if (!hasTodayEntry) {
        val todayMidnight = Calendar.getInstance()
            .apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
            .time
        val promoItem = DateValueG(todayMidnight)
        val firstMonthItem = result.firstOrNull { it is DateValueC } as DateValueC?
        val todayDate = promoItem.date

        // The newest header is normally the current month because allDays starts at today; then
        // the today row goes right below it, otherwise a new header is inserted above it.
        if (firstMonthItem != null) {
            val firstMonthCal = Calendar.getInstance().apply { time = firstMonthItem.date }
            val todayCal = Calendar.getInstance().apply { time = todayDate }
            if (firstMonthCal.get(Calendar.ERA) == todayCal.get(Calendar.ERA) &&
                firstMonthCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) &&
                firstMonthCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH)) {
                result.add(1, promoItem)
            } else {
                result.add(0, DateValueC(todayDate))
                result.add(1, promoItem)
            }
        } else {
            result.add(0, DateValueC(todayDate))
            result.add(1, promoItem)
        }
    }

    // A fragment without a context gives null prefs, so no popup row is added.
    val prefs = host.context?.let { c -> c.getSharedPreferences(DefaultPreferences.getPreferencesName(c), Context.MODE_PRIVATE) }
    if (prefs?.getBoolean("journal_popup_first_launch", true) == true) {
        result.add(0, DateValueA(Date()))
    }

    if ((host.remoteConfig as RemoteConfigHelper).isAvailable("social_network_enabled")) {
        val user = host.userManagerRepository.currentUser?.user
        if (user == null) {
            // Inserted at 0 after the popup row, so this row ends up above it at the very top.
            result.add(0, DateValueD(Date()))
        }
    }

    return result
}
