/*
 * Supplies the journal scenario's push messages by appending to a list the caller passes in.
 * populate always adds five fixed daily prompts. It then reads the current time once to decide two
 * extras: a completion reminder when the media lookup for that instant comes back empty, and a
 * seasonal message. Every message carries the same TYPE tag, and nothing is deduplicated.
 */
package app.scenario

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.data.LoadMediaDetailsForDate
import app.data.MediaRepository
import java.util.Calendar

class JournalScenario(private val repository: MediaRepository) : Scenario() {
    companion object {
        private const val MSG_DAILY_1 = "\u2728 One photo every day \u2728"
        private const val MSG_DAILY_2 = "\u2764 Don't wait!"
        private const val MSG_DAILY_3 = "Hello, it's me - your calendar."
        private const val MSG_DAILY_4 = "What's up? \uD83C\uDF1E"
        private const val MSG_DAILY_5 = "\u2728 Don't wait any longer!"
        private const val TEXT_DAILY_1 = "Check how easy it is!"
        private const val TEXT_DAILY_2 = "Take a photo and share with us! \u2764"
        private const val TEXT_DAILY_3 = "Complete me, please! \u2764"
        private const val TEXT_DAILY_4 = "Take a photo and complete your calendar! \uD83C\uDF1E"
        private const val TEXT_DAILY_5 = "Complete your calendar \uD83C\uDF1E"
        private const val MSG_COMPLETE = "\u2728\u2728 Attention! \u2728\u2728"
        private const val MSG_SPRING = "\u2728 Enjoy every moment!"
        private const val TEXT_COMPLETE = "You have not completed your calendar today, do it! \uD83D\uDE42"
        private const val TEXT_SPRING = "Add your spring memories to the calendar! \u2728"
        private const val TYPE = "Scenario - Journal"
    }

    override suspend fun populate(messages: ArrayList<PushMessage>) {
        messages.add(PushMessage(MSG_DAILY_1, TEXT_DAILY_1, type = TYPE))
        messages.add(PushMessage(MSG_DAILY_2, TEXT_DAILY_2, type = TYPE))
        messages.add(PushMessage(MSG_DAILY_3, TEXT_DAILY_3, type = TYPE))
        messages.add(PushMessage(MSG_DAILY_4, TEXT_DAILY_4, type = TYPE))
        messages.add(PushMessage(MSG_DAILY_5, TEXT_DAILY_5, type = TYPE))

        // One Calendar instance serves both the month check and the lookup date, so both refer to
        // the same moment.
        val calendar = Calendar.getInstance()
        val currentMonth = calendar.get(Calendar.MONTH)
        // The lookup object is built and invoked at once; only whether its result is empty matters
        // here.
        val todayDetails = LoadMediaDetailsForDate(calendar.time, repository)()

        //if user didn't take a photo for today, remind him
        if (todayDetails.isEmpty()) {
            messages.add(PushMessage(MSG_COMPLETE, TEXT_COMPLETE, type = TYPE))
        }

        //in spring
        if (currentMonth in 3..5) {
            // Calendar.MONTH is zero-based, so 3..5 is April through June; a run on 15 May gives
            // month 4 and ends with six or seven new entries.
            messages.add(PushMessage(MSG_SPRING, TEXT_SPRING, type = TYPE))
        }
    }
}
