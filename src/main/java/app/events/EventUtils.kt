/*
 * Bundles stateless helpers in a companion object: a digest of the running app's signing
 * certificates, a sunrise and sunset estimate from date and coordinates, a relative-time label
 * built from string resources, and ASCII-only case comparison and conversion. The helpers share no
 * state and need no call order, since each reads only its arguments, the clock or the Context it
 * is given. Beside them sits an abstract base whose subclasses supply activity, readiness, state
 * and reset behavior.
 */
package app.events

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import mobi.cylerix.photoweather.R

abstract class EventUtils {

    companion object {





        /**
         * Hashes each signing certificate of the calling package with SHA-1, Base64-encodes each
         * digest and joins them with ':'. A missing package or algorithm returns an empty string
         * instead of throwing.
         */
        fun getAppSignatureHash(ctx: Context): String {
            var hash: String
            try {
                val pm = ctx.packageManager
                val packageInfo = pm.getPackageInfo(
                    ctx.packageName,
                    PackageManager.GET_SIGNATURES
                )
                val signatures = packageInfo.signatures

                val appInfo = StringBuilder()
                var messageDigest: MessageDigest
                var signature: Signature

                messageDigest = MessageDigest.getInstance("SHA1")
                for (signature2 in signatures!!) {
                    signature = signature2;
                    messageDigest.update(signature.toByteArray())
                    // digest() also resets messageDigest, so each signature is hashed on its own
                    // rather than chained onto the previous one. Base64.DEFAULT ends each entry
                    // with a line break, so two signatures give "X\n:Y\n".
                    appInfo.append(Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT))
                    appInfo.append(":")
                }

                // Drops the trailing ':' left by the loop; the guard keeps an empty signature
                // array from setting a negative length.
                if (appInfo.isNotEmpty()) {
                    appInfo.setLength(appInfo.length - 1)
                }
                hash = appInfo.toString()

            } catch (e: PackageManager.NameNotFoundException) {
                return ""
            } catch (e: NoSuchAlgorithmException) {
                return ""
            }

            return hash
        }






        /**
         * Returns the sunrise and sunset times, in milliseconds, for the day of [timeMillis] at the
         * given [latitudeDegrees] and [longitude], shifted by [offsetMinutes] minutes.
         */
        fun calculateSunTimes(
            timeMillis: Long,
            offsetMinutes: Int,
            latitudeDegrees: Double,
            longitude: Double
        ): Pair<Long, Long> {

            val input = Calendar.getInstance()
            input.timeInMillis = timeMillis

            // Number of days used to scale the year angle: 366 only when the calendar is a
            // GregorianCalendar in a leap year, otherwise 365.
            val range =
                if (input is GregorianCalendar
                    && input.isLeapYear(input.get(Calendar.YEAR))
                ) 366 else 365

            // Fractional year in radians
            val r: Double = 6.283185307179586 / range
            val e = input[Calendar.DAY_OF_YEAR] - 1.0
            // Reads the input's hour before it is cleared below. For example, day 1 at 12:00 gives
            // g = 0, so m = 0.001943 and eqTime ≈ (0.001943 - 0.014615) × 229.18 ≈ -2.9 minutes.
            val g = ((input[Calendar.HOUR_OF_DAY] - 12) / 24.0 + e) * r

            // Equation of time in minutes
            val m = cos(g) * 0.001868 + 7.5e-05 - sin(g) * 0.032077
            val g2 = 2 * g
            val eqTime = (m - cos(g2) * 0.014615 - sin(g2) * 0.040849) * 229.18

            // Solar declination in radians
            val d1 = 0.006918 - cos(g) * 0.399912
            val d2 = sin(g) * 0.070257 + d1 - cos(g2) * 0.006758
            val d3 = sin(g2) * 0.000907 + d2
            val g3 = 3 * g
            val d4 = d3 - cos(g3) * 0.002697
            val declination = sin(g3) * 0.00148 + d4

            // Hour angle of sunrise in degrees
            val latitude = latitudeDegrees * 3.141592653589793 / 180.0
            // Dividing here by cos(latitude) and on the next line by cos(declination) puts the
            // cosine term over the product of both cosines before the tangent product is
            // subtracted.
            val zenithFactor = cos(1.5853349194640092) / cos(latitude)
            val hourAngle =
                acos(zenithFactor / cos(declination) - tan(declination) * tan(latitude)) * 180.0 / 3.141592653589793

            // Clears the time of day, so both results count minutes from midnight of the input's
            // day in the Calendar's default time zone.
            input[Calendar.HOUR_OF_DAY] = 0
            input[Calendar.MINUTE] = 0
            input[Calendar.SECOND] = 0
            input[Calendar.MILLISECOND] = 0
            // Minutes after local midnight, at 4 minutes per degree. With longitude 0, hourAngle
            // 90, eqTime 0 and offsetMinutes 0: 720 - 360 = 360, i.e. 06:00.
            input.add(Calendar.MINUTE, (720.0 - (longitude + hourAngle) * 4.0 - eqTime + offsetMinutes).roundToInt())
            val sunriseMillis: Long = input.timeInMillis
            // Only hour and minute need resetting, because seconds and milliseconds are still zero
            // from the sunrise step. Sunset flips the sign of hourAngle, so with hourAngle 90 it
            // lands 720 minutes after sunrise.
            input[Calendar.HOUR_OF_DAY] = 0
            input[Calendar.MINUTE] = 0
            input.add(Calendar.MINUTE, (720.0 - (longitude - hourAngle) * 4.0 - eqTime + offsetMinutes).roundToInt())
            val sunsetMillis: Long = input.timeInMillis

            return Pair(sunriseMillis, sunsetMillis)
        }

        /**
         * Returns how long ago [time] was, as a short localized text.
         */
        fun formatTimeAgo(context: Context, time: Long): String {
            // A time in the future gives a negative elapsed value, which falls into the first
            // branch.
            val elapsed = System.currentTimeMillis() - time
            return if (elapsed < 10000L) {
                context.getString(R.string.time_ago_now)
            } else if (elapsed < 60000L) {
                // Counts are truncated, and the resource text is appended with no separator added.
                // For example, 59999 ms gives 59 followed by the seconds text.
                TimeUnit.MILLISECONDS.toSeconds(elapsed).toString() + context.getString(R.string.time_ago_seconds)
            } else if (elapsed < 3600000L) {
                TimeUnit.MILLISECONDS.toMinutes(elapsed).toString() + context.getString(R.string.time_ago_minutes)
            } else if (elapsed < 86400000L) {
                TimeUnit.MILLISECONDS.toHours(elapsed).toString() + context.getString(R.string.time_ago_hours)
            } else if (elapsed < 604800000L) {
                // Past seven days, weeks come from integer division. For example, 10 days
                // (864000000 ms) gives 1 week.
                TimeUnit.MILLISECONDS.toDays(elapsed).toString() + context.getString(R.string.time_ago_days)
            } else if (elapsed < 31556952000L) {
                (elapsed / 604800000L).toString() + context.getString(R.string.time_ago_weeks)
            } else {
                (elapsed / 31556952000L).toString() + context.getString(R.string.time_ago_years)
            }
        }

        /**
         * Case insensitive string equality test suitable for ASCII alphabetic strings.
         */
        fun equalsIgnoreCase(a: String, b: String): kotlin.Boolean {
            val length = a.length
            if (a === b) {
                return true
            }
            if (length != b.length) {
                return false
            }
            for (i in 0 until length) {
                val charA = a[i]
                val charB = b[i]
                if (charA != charB) {
                    // Offset from 'a' of the lowercased letter; anything outside a to z differs
                    val lowercaseA = ((charA.code or 0x20) - 'a'.code).toChar()
                    val lowercaseB = ((charB.code or 0x20) - 'a'.code).toChar()
                    // Below 'a' the subtraction goes negative and toChar wraps it to a large
                    // value, so it fails the check. For example, '[' and '{' both map to 26 and
                    // are rejected, even though their OR with 0x20 is equal.
                    if (lowercaseA >= '\u001a' || lowercaseA != lowercaseB) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Returns a copy of the given string with letters A to Z lowercased. Other characters
         * are unaffected. If the input would be unchanged, it is returned.
         */
        fun toLowerAscii(s: String): String {
            val length = s.length
            for (i in 0 until length) {
                // Nothing is copied until the first uppercase letter is found. The inner loop
                // starts there because earlier characters need no change, and XOR with 0x20 sets
                // the case bit, so 'A' (0x41) becomes 'a' (0x61).
                if (s[i] in 'A'..'Z') {
                    val chars = s.toCharArray()
                    for (j in i until length) {
                        val c = chars[j]
                        if (c in 'A'..'Z') {
                            chars[j] = (c.code xor 0x20).toChar()
                        }
                    }
                    return String(chars)
                }
            }
            return s
        }

        /**
         * Returns a copy of the given string with letters a to z uppercased. Other characters
         * are unaffected. If the input would be unchanged, it is returned.
         */
        fun toUpperAscii(s: String): String {
            val length = s.length
            for (i in 0 until length) {
                // Mirrors toLowerAscii, but here XOR with 0x20 clears the case bit, so 'q' (0x71)
                // becomes 'Q' (0x51).
                if (s[i] in 'a'..'z') {
                    val chars = s.toCharArray()
                    for (j in i until length) {
                        val c = chars[j]
                        if (c in 'a'..'z') {
                            chars[j] = (c.code xor 0x20).toChar()
                        }
                    }
                    return String(chars)
                }
            }
            return s
        }
    }

    /**
     * Does nothing unless overridden, unlike the four abstract members below, which every concrete
     * subclass must implement.
     */
    open fun setHidden(hidden: kotlin.Boolean) { }

    abstract fun isActive(): kotlin.Boolean

    abstract fun setReady(isReady: kotlin.Boolean)

    abstract fun setState(state: Int)

    abstract fun reset()
}
