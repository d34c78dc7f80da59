/*
 * Appends occasion-based push messages to the caller's list, all read from one Calendar snapshot
 * of the current date. Mother's Day is decided per country: the default locale's three-letter
 * country code selects a rule built from month, weekday and day-of-month checks, and unlisted or
 * unavailable codes yield null so no message is added. A holiday check, a summer month range and a
 * Saturday message that needs a known temperature can each add one more entry.
 */
package app.scenario

import holidays.HolidayRules
import java.util.Calendar
import java.util.Locale
import java.util.MissingResourceException

/**
 * Null when no temperature is known, in which case the Saturday message is skipped.
 */
class OccasionalScenario(private val currentWeatherTemperature: Int?) : Scenario() {
    companion object {
        private const val MSG_MOTHERS_DAY = "\uD83C\uDF37 Today is Mother's Day!"
        private const val MSG_INDEPENDENCE_DAY = "It's Independence Day!"
        private const val MSG_SUMMER = "\uD83C\uDF1E It's summer time!"
        private const val TEXT_MOTHERS_DAY = "It's a good time and weather to walk with your mom! \u2764"
        private const val TEXT_INDEPENDENCE_DAY = "Check what the weather will be like this day! \uD83C\uDF1E"
        private const val TEXT_SUMMER = "Have fun and capture those moments with Weathershot! \uD83C\uDF1E\uD83C\uDF1E"
        private const val TEXT_SATURDAY_NIGHT = "The saturday night fever will be very hooooot!"
        private const val TEXT_SATURDAY_HAPPY = "Have fun! "
        private const val TYPE = "Scenario - Occasional"
    }

    override suspend fun populate(messages: ArrayList<PushMessage>) {
        val calendar = Calendar.getInstance()
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        val currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

        val isMarch8 = (currentMonth == Calendar.MARCH && currentDayOfMonth == 8)

        // A month's second Sunday always falls on day 8 to 14; for example Sunday 11 May passes,
        // while Sunday 4 May fails and matches the first-Sunday rule below.
        val isSecondSundayOfMay = (currentMonth == Calendar.MAY && currentDayOfWeek == Calendar.SUNDAY && (currentDayOfMonth > 7 && currentDayOfMonth < 15))

        // Days 1 to 7 hold exactly one Sunday, the month's first.
        val isFirstSundayOfMay = (currentMonth == Calendar.MAY && currentDayOfWeek == Calendar.SUNDAY && currentDayOfMonth <= 7)

        val isMay10 = (currentMonth == Calendar.MAY && currentDayOfMonth == 10)

        // getISO3Country throws MissingResourceException when the country has no three-letter
        // code, which maps to null just like an unlisted country.
        val isMothersDayToday = try {
            // The day ranges pick weekday positions: 15..21 in the arg case is the third Sunday of
            // October, and 24..30 in the rus case is the last Sunday, since November has 30 days.
            when (Locale.getDefault().isO3Country.lowercase(Locale.getDefault())) {
                "arg" -> (currentMonth == Calendar.OCTOBER
                        && currentDayOfWeek == Calendar.SUNDAY && (currentDayOfMonth > 14 && currentDayOfMonth < 22))
                "aus",
                "aut",
                "bel",
                "bra",
                "can",
                "che",
                "chl",
                "chn",
                "col",
                "cub",
                "cyp",
                "cze",
                "deu",
                "dnk",
                "ecu",
                "est",
                "fin",
                "grc",
                "hkg",
                "hrv",
                "ind",
                "isl",
                "ita",
                "jpn",
                "lie",
                "lva",
                "mlt",
                "nld",
                "nzl",
                "per",
                "phl",
                "sgp",
                "svk",
                "tur",
                "twn",
                "ukr",
                "ury",
                "usa",
                "ven",
                "vnm" -> isSecondSundayOfMay
                "bgr",
                "bih",
                "kaz",
                "mda",
                "mkd",
                "rou",
                "srb" -> isMarch8
                "esp", "hun", "ltu", "prt" -> isFirstSundayOfMay
                "blr" -> currentMonth == Calendar.OCTOBER
                        && currentDayOfMonth == 14
                "bol" -> currentMonth == Calendar.MAY && currentDayOfMonth == 27
                "cri" -> currentMonth == Calendar.AUGUST && currentDayOfMonth == 15
                "geo" -> currentMonth == Calendar.MARCH
                        && currentDayOfMonth == 3
                "mex" -> isMay10
                "kor" -> currentMonth == Calendar.MAY && currentDayOfMonth == 8
                "lux" -> currentMonth == Calendar.JUNE
                        && currentDayOfWeek == Calendar.SUNDAY && currentDayOfMonth in 8..14
                "nic" -> currentMonth == Calendar.MAY && currentDayOfMonth == 30
                "pol" -> currentMonth == Calendar.MAY && currentDayOfMonth == 26
                "pry" -> currentMonth == Calendar.MAY && currentDayOfMonth == 15
                "rus" -> currentMonth == Calendar.NOVEMBER
                        && currentDayOfWeek == Calendar.SUNDAY && currentDayOfMonth in 24..30
                "svn" -> currentMonth == Calendar.MARCH && currentDayOfMonth == 25
                "gtm" -> isMay10
                else -> null
            }
        } catch (e: MissingResourceException) {
            null
        }

        if (isMothersDayToday == true) {
            // isMothersDayToday is Boolean?, so null and false both skip this message.
            messages.add(PushMessage(MSG_MOTHERS_DAY, TEXT_MOTHERS_DAY, type = TYPE))
        }

        // HolidayRules decides from the same calendar whether the Independence Day message is
        // added.
        if (HolidayRules.isHoliday(calendar)) {
            messages.add(PushMessage(MSG_INDEPENDENCE_DAY, TEXT_INDEPENDENCE_DAY, type = TYPE))
        }

        //welcome in summer
        if (currentMonth in 5..7) {
            // Calendar.MONTH is zero-based, so 5..7 covers June, July and August.
            messages.add(PushMessage(MSG_SUMMER, TEXT_SUMMER, type = TYPE))
        }

        //on Saturday, mention the current temperature if it is known
        if (currentDayOfWeek == Calendar.SATURDAY) {
            // let runs only for a non-null temperature; with 30 the body reads
            // TEXT_SATURDAY_NIGHT, then "30 degrees!", then the constant suffix.
            currentWeatherTemperature?.let {
                messages.add(PushMessage("\u2728\u2728 " + TEXT_SATURDAY_HAPPY, "$TEXT_SATURDAY_NIGHT $it degrees! \u2728\u2728", type = TYPE))
            }
        }
    }
}
