/*
 * Describes a serializable event window carrying a skin set and a free-skin count, and checks
 * whether the current time lies inside it.
 */
package mobi.cylerix.photoweather.overlays.data

import kotlinx.serialization.Serializable
import java.util.Calendar

@Serializable
data class SkinSetEvent(
    val eventStart: Long,
    val eventEnd: Long,
    val skinSet: String,
    val freeSkins: Int,
    val eventName: String?
) {
    fun isActive(): Boolean {
        // Values below this threshold are in seconds and are converted to milliseconds
        val start = if (eventStart < 100_000_000_000L) eventStart * 1000 else eventStart
        val end = if (eventEnd < 100_000_000_000L) eventEnd * 1000 else eventEnd
        val now = Calendar.getInstance().timeInMillis
        // Both bounds are inclusive, and an end earlier than the start gives an empty range, so
        // this returns false.
        return now in start..end
    }
}
