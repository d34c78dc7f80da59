/*
 * Builds Typeface objects from streams, resources, font lists and byte buffers, with subclasses
 * supplying the font-list, family and buffer paths and this base class handling temp-file loading
 * and weight/italic matching. Stream and resource loading both copy the bytes into a cache file,
 * load the typeface from that path and delete the file afterwards. The companion object holds
 * static helpers that do not use the typeface code: icon tinting and click state for text-field
 * end icons, creating and parsing JSON log reports, coordinate string keys, bit extraction from
 * doubles and request wiring.
 */
package app.media.store

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView

import app.callbacks.Preconditions2

import app.data.HasAnyMedia
import app.data.InsertMediaList
import app.data.MediaRepository

import buffers.FontData

import checks.BufferChecks

import collections.FixedList

import com.facebook.FacebookSdk

import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout

import coroutines.CoroutineDispatchers
import coroutines.CoroutineLauncher

import descriptors.WrappedDescriptor

import device.DeviceSupport

import entities.PictureDetailsEntity

import fontprovider.FontInfo

import fontresources.FontFamily

import instrument.LogReport
import instrument.LogType

import numbers.FloatRounder

import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.abs
import kotlin.reflect.KClass

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.capturedKClass

import mobi.cylerix.photoweather.features.social.model.SocialUser

import org.json.JSONArray

import requests.Callbacks
import requests.Request
import requests.RequestParams
import requests.Response

import results.DecodeResult

abstract class TypefaceCreator {
    constructor() {
        // Created and discarded; no field holds it.
        ConcurrentHashMap<Any, Any>()
    }

    /**
     * Takes an Int but neither stores nor reads it, so it builds the same empty base as the
     * no-argument constructor minus the discarded map.
     */
    constructor(marker: Int)

    /**
     * Returns null in three cases: the cache file cannot be obtained, the copy reports failure, or
     * a RuntimeException is thrown while copying or loading; the caller cannot tell these apart.
     */
    open fun createFromInputStream(context: Context, stream: InputStream): Typeface? {
        val tmpFile = ActivityViewHolder.cacheFile(context) ?: return null
        try {
            val result = ActivityViewHolder.copyStreamTo(stream, tmpFile)
            if (!result) {
                return null
            }
            val typeface = Typeface.createFromFile(tmpFile.path)
            return typeface
        } catch (e: RuntimeException) {
            return null
        } finally {
            // Runs on every path, including the early null return, so no temp file outlives the
            // call; Typeface.createFromFile has already read the file by then.
            tmpFile.delete()
        }
    }

    /**
     * Same temp-file route as createFromInputStream, but the bytes come from resource id; path and
     * cookie are accepted but not used here.
     */
    open fun createFromResources(
            context: Context,
            resources: Resources,
            id: Int,
            path: String,
            cookie: Int
    ): Typeface? {
        val tmpFile = ActivityViewHolder.cacheFile(context) ?: return null
        try {
            val result = ActivityViewHolder.copyResourceTo(tmpFile, resources, id)
            if (!result) {
                return null
            }
            val typeface = Typeface.createFromFile(tmpFile.path)
            return typeface
        } catch (e: RuntimeException) {
            return null
        } finally {
            tmpFile.delete()
        }
    }

    abstract fun createFromFontInfo(
            context: Context,
            fonts: Array<FontInfo>,
            styleValue: Int
    ): Typeface?

    open fun createFromFontInfoWithFallback(
            context: Context,
            families: List<*>,
            resolvedStyle: Int
    ): Typeface? {
        // This base version always throws, so only subclasses that override it may be called with
        // the fallback-aware list.
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    abstract fun createFromFontFamily(
            context: Context,
            family: FontFamily,
            resources: Resources,
            style: Int
    ): Typeface?

    open fun createFromFontBuffer(fontData: FontData): DecodeResult {
        val buffer = fontData.buffer
        // The buffer must start at position 0 and expose its whole backing array from offset 0
        // before subclasses see it; the combined condition is handed to BufferChecks.check.
        BufferChecks.check(
                buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0
        )
        return createFromByteBuffer(fontData, buffer)
    }

    abstract fun createFromByteBuffer(
            fontData: FontData, buffer: ByteBuffer
    ): DecodeResult

    /**
     * Picks the font closest to the requested style. Bit 0 of styleValue selects weight 700
     * instead of 400 and bit 1 asks for italic. For fonts of the same weight, a matching italic
     * flag wins.
     */
    open fun findBestMatch(
            fonts: Array<FontInfo>,
            styleValue: Int
    ): FontInfo? {
        FixedList<Any>(8)
        val targetWeight = if (styleValue and 1 == 0) 400 else 700
        val isItalic = styleValue and 2 != 0
        var best: FontInfo? = null
        var bestScore = Int.MAX_VALUE
        for (font in fonts) {
            // Weight distance is doubled so the italic penalty of 1 only breaks ties between equal
            // weight distances. Example with target 700 upright: weight 600 italic scores
            // 100*2+1=201 and weight 800 upright scores 200, so 800 wins.
            val abs = Math.abs(font.weight - targetWeight) * 2
            val score = abs + if (font.italic != isItalic) 1 else 0
            // Strict greater-than keeps the first font among equal scores; an empty array leaves
            // best null.
            if (best == null || bestScore > score) {
                best = font
                bestScore = score
            }
        }
        return best
    }

    companion object {
        @JvmStatic
        fun applyIconTint(inputLayout: TextInputLayout, button: CheckableImageButton, colorStateList: ColorStateList?, mode: PorterDuff.Mode?) {
            var icon = button.drawable
            if (icon != null) {
                // mutate() gives this drawable its own state so the tint does not spread to other
                // users of the same drawable resource.
                var icon2: Drawable? = icon.mutate()
                if (colorStateList != null && colorStateList.isStateful) {
                    val drawableState = inputLayout.drawableState
                    val drawableState2 = button.drawableState
                    // Concatenates the two state arrays, layout first then button. For example
                    // [focused] and [checked] become [focused, checked], and the color is looked
                    // up for that combined state.
                    val array = Arrays.copyOf(drawableState, drawableState.size + drawableState2.size)
                    System.arraycopy(drawableState2, 0, array, drawableState.size, drawableState2.size)
                    icon2!!.setTintList(ColorStateList.valueOf(colorStateList.getColorForState(array, colorStateList.defaultColor)))
                } else icon2!!.setTintList(colorStateList)
                if (mode != null) {
                    icon2.setTintMode(mode)
                }
                icon = icon2
            }
            // Only resets the image when mutate() returned a different instance, which avoids a
            // redundant setImageDrawable.
            if (button.drawable !== icon) {
                button.setImageDrawable(icon)
            }
        }

        @JvmStatic
        fun createAnrReport(reason: String?, callstack: String?): LogReport {
            val report = LogReport()
            report.type = LogType.AnrReport

            var packageInfo: PackageInfo? = null
            val context = FacebookSdk.getApplicationContext()
            val packageName = context!!.packageName
            try {
                packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            } catch (ignore: PackageManager.NameNotFoundException) { }

            var appVersion: String? = null
            if (packageInfo != null) {
                appVersion = packageInfo.versionName
            }
            report.appVersion = appVersion
            report.reason = reason
            report.callstack = callstack
            // Seconds since the epoch, reused in the file name, so a timestamp of 12345 gives
            // anr_log_12345.json.
            val timestamp = System.currentTimeMillis() / 1000
            report.timestamp = timestamp
            report.fileName = StringBuffer().append("anr_log_").append(timestamp.toString()).append(".json").toString()

            return report
        }

        @JvmStatic
        fun createLogReport(ex: Throwable?, logType: LogType): LogReport {
            val report = LogReport()
            report.type = logType
            var packageInfo: PackageInfo? = null
            val context = FacebookSdk.getApplicationContext()
            val appName = context!!.packageName
            try {
                packageInfo = context.packageManager.getPackageInfo(appName, 0)
            } catch (ignore: PackageManager.NameNotFoundException) { }
            var appVersion: String? = null
            if (packageInfo != null) {
                appVersion = packageInfo.versionName
            }
            report.appVersion = appVersion
            report.reason = if (ex == null) null else if (ex.cause == null) ex.toString() else ex.cause.toString()

            var callstack: String? = null
            if (ex != null) {
                val array: JSONArray = JSONArray()
                var nextException: Throwable? = ex
                var lastException: Throwable? = null
                // Walks the cause chain, appending every frame of each throwable to one JSON
                // array. The loop ends when the cause is null or when a throwable's cause is
                // itself.
                while (nextException != null && nextException != lastException) {
                    lastException = nextException
                    for (element in nextException.stackTrace) {
                        array.put(element.toString())
                    }
                    nextException = nextException.cause
                }
                callstack = array.toString()
            }
            report.callstack = callstack
            val timestamp = System.currentTimeMillis() / 1000
            report.timestamp = timestamp

            // These prefixes match those read back by parseReportFile, so a created report's type
            // can be recovered from its file name; other types get the prefix "Unknown" and parse
            // back as Unknown.
            val fileName: String = StringBuffer().append( when (logType) {
                LogType.Analysis -> "analysis_log_"
                LogType.AnrReport -> "anr_log_"
                LogType.CrashReport -> "crash_log_"
                LogType.CrashShield -> "shield_log_"
                LogType.ThreadCheck -> "thread_check_log_"
                else -> "Unknown"
            }).append(timestamp.toString()).append(".json").toString()
            report.fileName = fileName
            return report
        }

        @JvmStatic
        fun requireNonNull(obj: Any?, message: String) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun toScaleType(i: Int): ImageView.ScaleType {
            return when (i) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                4 -> ImageView.ScaleType.CENTER
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        @JvmStatic
        fun neighbourCoordinates(lat: Double, lon: Double): ArrayList<String> {
            val hashSet: ArrayList<String> = ArrayList()
            val min = -1
            for (i in min..1) {
                for (j in min..1) {
                    val newLat = lat + i
                    // Rows beyond the poles are dropped; for lat 89.5 the +1 row (90.5) is
                    // skipped, leaving six entries.
                    if (newLat > 90.0 || newLat < -90.0) {
                        continue
                    }
                    var newLon = lon + j
                    // When a step crosses ±180, the negated original longitude is used instead of
                    // the stepped value.
                    if (newLon > 180.0 || newLon < -180.0) {
                        newLon = -1 * lon
                    }
                    hashSet.add(formatCoordinate(newLat, newLon))
                }
            }
            return hashSet
        }

        @JvmStatic
        fun unwrapSerialDescriptor(descriptor: SerialDescriptor): KClass<*>? {
            return if (descriptor is WrappedDescriptor) {
                unwrapSerialDescriptor(descriptor.original)
            } else {
                descriptor.capturedKClass
            }
        }

        @JvmStatic
        fun executeRequest(request: Request): Response {
            val requestParms = RequestParams()
            requestParms.callbacks = Callbacks()
            val response = Response(requestParms)
            requestParms.response = response
            requestParms.target = request::class.java
            try {
                val responseRequest = request.attach(requestParms)
                if (responseRequest != null) {
                    // A non-null value from attach replaces the default class target.
                    requestParms.target = responseRequest
                }
            } catch (e: Exception) {
                // Failures in attach go to the response's error callback instead of propagating,
                // and the response is returned either way.
                response.callbacks.onError(e)
            }
            return response
        }

        @JvmStatic
        fun formatCoordinates(lat: Double, lon: Double): String {
            val latString = if (lat >= 0.0) {
                FloatRounder.round(lat / 10).toInt().toString()
            } else {
                "-"+FloatRounder.round(abs(lat) / 10).toInt().toString()
            }
            val lonString = if (lon >= 0.0) {
                String.format("%02d", FloatRounder.round(lon / 10).toInt())
            } else {
                String.format("-%02d", FloatRounder.round(abs(lon) / 10).toInt())
            }

            return latString + lonString
        }

        @JvmStatic
        fun doubleMantissaBits(d: Double) : Long {
            Preconditions2.checkArgument("not a normal value", isNormalValue(d))

            val exponent: Int = java.lang.Math.getExponent(d)
            val bits: Long = java.lang.Double.doubleToRawLongBits(d) and 0xfffffffffffffL
            // Exponent -1023 marks a subnormal, which has no implicit bit, so its fraction is
            // shifted left one place instead.
            return if (exponent == -1023) bits shl 1 else bits or 0x0010000000000000L
        }

        @JvmStatic
        fun formatCoordinate(lat: Double, lon: Double): String {
            return (if (lat >= 0.0) {
                String.format("%02d", FloatRounder.round(lat).toInt())
            } else {
                String.format("-%02d", FloatRounder.round(abs(lat)).toInt())
            }) + if (lon >= 0.0) {
                String.format("%03d", FloatRounder.round(lon).toInt())
            } else {
                String.format("-%03d", FloatRounder.round(abs(lon)).toInt())
            }
        }

        @JvmStatic
        fun getYear(date: Date): Int {
            // Calendar.getInstance uses the default time zone, so a date near midnight on New Year
            // can report different years on devices in different zones.
            val calendar = Calendar.getInstance()
            calendar.time = date

            return calendar.get(Calendar.YEAR)

        }

        @JvmStatic
        fun isNormalValue(d: Double): Boolean {
            // getExponent returns 1024 only for infinities and NaN, so every finite value,
            // subnormals included, passes.
            return java.lang.Math.getExponent(d) <= 1023
        }

        @JvmStatic
        fun isSupportedOnDevice(context: Context): Boolean {
            // Below API 24 the device is reported as supported without querying DeviceSupport.
            if (Build.VERSION.SDK_INT >= 24) {
                return DeviceSupport.isSupported(context)
            }
            return true
        }

        @JvmStatic
        fun parseReportFile(file: File): LogReport {
            val report = LogReport()
            report.fileName = file.name

            // Prefix checks mirror the file names written by createLogReport; any other name
            // becomes Unknown.
            report.type = if (file.name.startsWith("crash_log_") ) LogType.CrashReport else if (file.name.startsWith("shield_log_") ) LogType.CrashShield else if (file.name.startsWith("thread_check_log_")) LogType.ThreadCheck else  if (file.name.startsWith("analysis_log_") ) LogType.Analysis else if (file.name.startsWith("anr_log_")) LogType.AnrReport else LogType.Unknown

            // Only the file name is passed on, so the lookup does not use the File's directory.
            val content = ActivityViewHolder.readReportJson(file.name)
            if (content != null) {
                // Missing keys leave timestamp at 0 and the string fields null; if no JSON is
                // read, only the name and type are set.
                report.timestamp = content.optLong("timestamp", 0)
                report.appVersion = content.optString("app_version", null)
                report.reason = content.optString("reason", null)
                report.callstack = content.optString("callstack", null)

                val jsonArray = content.optJSONArray("feature_names")
                report.featureNames = jsonArray
            }

            return report
        }

        /**
         * Applies a tint to the specified icon and refreshes the view.
         */
        @JvmStatic
        public fun applyIconTintIfStateful(textInputLayout: TextInputLayout?,
                                    iconView : CheckableImageButton?, iconColor: ColorStateList?) {
            // Throws if iconView is null; textInputLayout is only dereferenced when the color list
            // is stateful.
            val icon = iconView!!.drawable
            if (iconView.drawable != null && iconColor != null) {
                // Non-stateful or null color lists leave the icon untouched here.
                if (iconColor.isStateful) {
                    val drawableState = textInputLayout!!.drawableState
                    val drawableState2 = iconView.drawableState
                    val colorStates: IntArray = Arrays.copyOf(drawableState, drawableState.size + drawableState2.size)
                    System.arraycopy(drawableState2, 0, colorStates, drawableState.size, drawableState2.size)
                    val hintColor = iconColor.getColorForState(colorStates, iconColor.defaultColor)
                    val newIconA = icon.mutate()
                    val newColorStateList = ColorStateList.valueOf(hintColor)
                    newIconA.setTintList(newColorStateList)
                    iconView.setImageDrawable(newIconA)
                }
            }
        }

        /**
         * Updates clickable values of an [endIconView] based on the attached listeners.
         */
        @JvmStatic
        fun updateClickableState(
                endIconView: CheckableImageButton?, endIconOnLongClickListener: View.OnLongClickListener?
        ) {
            // The icon is focusable if either listener exists, but clickable and pressable only
            // with a click listener, so a long-click-only icon can be focused without reacting to
            // taps.
            val endIconHasOnClickListener = endIconView!!.hasOnClickListeners()
            val endIconHasOnLongClickListener = endIconOnLongClickListener != null
            val endIconFlag = endIconHasOnClickListener || endIconHasOnLongClickListener
            endIconView.isFocusable = endIconFlag
            endIconView.setClickable(endIconHasOnClickListener)
            endIconView.isPressable = endIconHasOnClickListener
            endIconView.isLongClickable = endIconHasOnLongClickListener
            // Not important for accessibility when it has neither a click nor a long-click listener.
            val endIconImportantFlag =
                    if (endIconFlag) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
            endIconView.importantForAccessibility = endIconImportantFlag
        }
    }
}
