/*
 * Static helpers for EXIF geotags and timestamps, internal assertions, bold search highlighting,
 * process and app-op permission checks, audio frame and time arithmetic, max-age header parsing,
 * event persistence and ordered value encoding. The helpers are independent and only communicate
 * through their arguments. The two event-persisting methods are synchronized on this object, so
 * their read, merge and write cycles on the store never interleave with each other. writeValue
 * recurses into arrays and maps and writes every value into the StoreWriter as a numeric tag
 * followed by its payload.
 */
package app.util

import app.cache.MaxAge
import app.checks.ArgumentChecks
import app.compat.PackageNames
import app.error.InvalidArgumentException
import app.exif.ExifReader
import app.model.PathParser
import app.model.ValueUtils
import app.process.ProcessSnapshot
import app.proto.ProtoValue
import app.shield.CrashShield
import app.storage.StoreWriter
import app.support.EnumOrdinals
import app.tasks.ViewModelLazy
import app.text.TypeNames
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Binder
import android.os.Build
import android.os.Process
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import com.google.android.gms.maps.model.LatLng
import com.google.protobuf.E0_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

object AppUtils {
    @JvmStatic
    fun parseDmsToDegrees(dms: String): Double {
        // A DMS string holds three comma-separated rationals for degrees, minutes and seconds. For
        // "51/1,30/1,36/1" the result is 51 + 30/60 + 36/3600 = 51.51. Fewer than three parts, or
        // a piece that is not a number, throws.
        val parts = dms.split(",", limit = 3)
        val (numerator, denominator) =
                parts[0].split('/', limit = 2).map { it.toDouble() }
        return numerator / denominator +
                (parts[1].split('/', limit = 2).map { it.toDouble() }
                    .let { (numerator, denominator) ->
                        numerator / denominator / 60
                    }) +
                (parts[2].split('/', limit = 2).map { it.toDouble() }
                    .let { (numerator, denominator) ->
                        numerator / denominator / 3600
                    })
    }

    @JvmStatic
    fun ExifReader.getExifLatLng(): LatLng? {
        // The pair from readLatLong is preferred, and the raw GPS tags are parsed by hand only
        // when it yields null.
        this.readLatLong()?.let { return LatLng(it[0], it[1]) }

//    Using tag if coordinates is not found directly
        try {
            val latStr: String? = this.readAttribute("GPSLatitude")
            val latDirection: String? = this.readAttribute("GPSLatitudeRef")
            val lonStr: String? = this.readAttribute("GPSLongitude")
            val lonDirection: String? = this.readAttribute("GPSLongitudeRef")

            // Check if the required EXIF tags are present
            if (latStr != null && latDirection != null && lonStr != null && lonDirection != null) {
                val latitude: Double = parseDmsToDegrees(latStr)
                // Any reference other than "N" is treated as south and negates the parsed degrees;
                // longitude does the same with "E".
                val adjustedLatitude = if (latDirection == "N") latitude else -latitude
                val longitude: Double = parseDmsToDegrees(lonStr)
                val adjustedLongitude = if (lonDirection == "E") longitude else -longitude

                return LatLng(adjustedLatitude, adjustedLongitude)
            }
        } catch (e: Exception) {
            // Malformed rationals or too few DMS parts land here, and the method then falls
            // through to return null.
            e.printStackTrace()
        }

        return null
    }

    @JvmStatic
    fun ExifReader.getExifDateTime(): Long? {
        val dateTimeString = this.readAttribute("DateTime")
        // The tag carries no time zone, so it is read in the device's default zone; a missing tag
        // makes parse throw, and the catch turns that into null.
        val sdf = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault())
        try {
            val date: Date? = sdf.parse(dateTimeString)
            return date?.time
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun ExifReader.writeExifDateTime(date: Date) {
        // Locale.US keeps the written digits ASCII whatever the device locale is.
        val sdf = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
        val newDateTime = sdf.format(date)
        // SubSecTime receives only the millisecond remainder, so 1234567 ms gives "567" and
        // 1000007 ms gives "7", without leading zeros.
        val newMillis = (date.time % 1000).toString()

        this.writeAttribute("DateTime", newDateTime)
        this.writeAttribute("SubSecTime", newMillis)

        // Both attributes are set before this single save call.
        this.saveAttributes()
    }

    // Throws an AssertionError with the formatted failure message.
    @JvmStatic
    fun throwInternalAssertion(message: String, vararg args: Any?): Nothing {
        // String.format uses the default locale; placeholders without matching args make format
        // itself throw instead of producing the AssertionError.
        throw AssertionError("INTERNAL ASSERTION FAILED: ${String.format(message, *args)}")
    }

    @JvmStatic
    fun requireTrue(value: Boolean, message: String, vararg args: Any?) {
        // The message is formatted only on failure, so a passing check costs no formatting.
        if (!value) {
            throwInternalAssertion(message, *args)
        }
    }

    @JvmStatic
    fun requireNonNullWithMessage(value: Any?, message: String, vararg args: Any?) {
        if (value == null) {
            throwInternalAssertion(message, *args)
        }
    }

    @JvmStatic
    fun boldAllOccurrences(builder: SpannableStringBuilder, text: String, query: String) {
        var startIndex = 0
        while (startIndex < text.length) {
            val index = text.indexOf(query, startIndex)
            if (index != -1) {
                val endIndex = index + query.length
                if (endIndex <= text.length) {
                    builder.setSpan(StyleSpan(Typeface.BOLD), index, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    // The search resumes one character past the match
                    startIndex = endIndex + 1
                } else {
                    break // Exit loop if query goes out of bounds
                }
            } else {
                break
            }
        }
    }

    @JvmStatic
    fun getSameUidProcesses(context: Context): ArrayList<ProcessSnapshot> {
        // Only running processes with this app's UID are kept, and the entry whose name equals the
        // application's process name is flagged.
        val myUid = context.applicationInfo.uid
        val myProcessName = context.applicationInfo.processName
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager and a null process list both give an empty result.
        val processes = activityManager?.runningAppProcesses.orEmpty()

        return processes.filter { it.uid == myUid }.map {
            ProcessSnapshot(
                it.processName,
                it.pid,
                it.importance,
                it.processName == myProcessName
            )
        } as ArrayList<ProcessSnapshot>
    }

    @JvmStatic
    fun checkAppOpPermission(context: Context, permission: String): Int {
        val pid = Process.myPid()
        val uid = Process.myUid()
        var packageName: String? = context.packageName

        // A denied permission needs no app-op check
        if (context.checkPermission(permission, pid, uid) != PackageManager.PERMISSION_DENIED) {
            // Check if the permission can be mapped to an AppOps operation
            val op = AppOpsManager.permissionToOp(permission) ?: return PackageManager.PERMISSION_GRANTED

            // If no specific package is given, use the package associated with the UID
            if (packageName == null) {
                // Falls back to the first package registered for the UID; if no package is
                // registered, the permission counts as denied.
                val packages = context.packageManager.getPackagesForUid(uid)
                if (packages == null || packages.isEmpty()) {
                    return PackageManager.PERMISSION_DENIED
                }
                packageName = packages[0]
            }

            val checkMode = if (Process.myUid() == uid && context.packageName == packageName) {
                // From Q on, the op is checked rather than noted, first for the Binder calling UID
                // and then, if that is allowed, for this UID under the package name from
                // PackageNames; both checks must be MODE_ALLOWED.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val appOpsManager: AppOpsManager? =
                        context.getSystemService(AppOpsManager::class.java)
                    val callingUid = Binder.getCallingUid()

                    // A missing AppOpsManager counts as MODE_IGNORED, which ends as -2.
                    var mode = appOpsManager?.checkOpNoThrow(op, callingUid, packageName)
                        ?: AppOpsManager.MODE_IGNORED

                    if (mode == AppOpsManager.MODE_ALLOWED) {
                        val callingPackageName = PackageNames.opPackageName(context)
                        mode = appOpsManager?.checkOpNoThrow(
                            op, uid, callingPackageName
                        ) ?: AppOpsManager.MODE_IGNORED
                    }

                    mode
                } else {
                    // Before Q, noteProxyOpNoThrow records the op on behalf of packageName and
                    // returns its mode.
                    context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
                }

            } else {
                context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
            }

            if (checkMode != AppOpsManager.MODE_ALLOWED) {
                // Denied through the app op
                return -2
            }
            return PackageManager.PERMISSION_GRANTED
        }

        return PackageManager.PERMISSION_DENIED
    }

    @JvmStatic
    fun bytesToFrames(bytesPerFrame: Int, bytes: Long): Long {
        // Integer division drops partial frames, so 4 bytes per frame and 10 bytes give 2 frames.
        ArgumentChecks.require("bytesPerFrame must be greater than 0.", bytesPerFrame > 0)
        return bytes / bytesPerFrame
    }

    @JvmStatic
    fun sampleCountToNanos(sampleRate: Int, sampleCount: Long): Long {
        ArgumentChecks.require("sampleRate must be greater than 0.", sampleRate > 0)
        // Multiplying before dividing keeps precision: 24000 samples at 48000 Hz give 1000000000 *
        // 24000 / 48000 = 500000000 ns. A sampleCount above roughly 9.2 billion overflows the Long
        // product.
        return TimeUnit.SECONDS.toNanos(1) * sampleCount / sampleRate
    }

    @JvmField
    var cachedValues: Array<String>? = null

    @JvmStatic
    fun throwSerializerNotFound(module: ViewModelLazy, kClass: KClass<*>): Nothing {
        // The result of getContextual is discarded; the method always ends by throwing.
        ViewModelLazy.getContextual(module, kClass)
        // Anonymous and local classes have no simpleName, hence the placeholder.
        val s = kClass.simpleName ?: "<local class name not available>"
        throw InvalidArgumentException(
            "Serializer for class '$s' is not found.\n" +
                    "Please ensure that class is marked as '@Serializable' and that the serialization compiler plugin is applied.\n"
        )
    }

    @JvmStatic
    fun parseMaxAge(value: String): MaxAge {
        var maxAge = -1
        var header = value
        var start = 0
        start = header.indexOf('[', start)
        val end = header.lastIndexOf(']')
        if (start != -1 || end != -1) {
            header = header.substring(start + 1, end)
        }
        // flatMap puts each pair into two slots, so the array always has even length and tokens[i
        // + 1] is the value belonging to tokens[i].
        val tokens: Array<String?> = header.split(",")
            .flatMap { token ->
                token.trim().let { trimmedToken ->
                    val assignmentIndex = trimmedToken.indexOf('=')
                    val key: String?
                    val value: String?

                    if (assignmentIndex == -1) {
                        key = trimmedToken
                        value = null
                    } else {
                        key = trimmedToken.substring(0, assignmentIndex).trim()
                        value = trimmedToken.substring(assignmentIndex + 1).trim()
                    }

                    listOf(key, value)
                }
            }
            .toTypedArray()
        var i = 0
        while (i < tokens.size) {
            val parameter = tokens[i]
            val value = tokens[i + 1]
            // Key matching ignores case, and the first max-age found wins.
            if ("max-age".equals(parameter, ignoreCase = true)) {
                // A bare max-age without '=' gives -1; a value that is not an integer throws
                // NumberFormatException.
                maxAge = value?.toInt() ?: -1
                break
            }
            i = i + 2
        }
        return MaxAge(maxAge)
    }

    /**
     * Clear store logic to persist queued up events
     *
     * @param accessTokenAppIdPair the key of the events to be persisted
     * @param appEvents the events to be persisted
     */
    @JvmStatic
    @Synchronized
    fun persistAppEvent(accessTokenAppIdPair: com.facebook.appevents.b, appEvents: com.facebook.appevents.u_2) {
        // While CrashShield reports this class as crashing, persisting is skipped; any failure
        // inside is handed to CrashShield and not thrown to the caller.
        if (CrashShield.isCrashing(AppUtils::class.java)) {
            return
        }
        try {
            // The whole store is read, merged into and written back; @Synchronized serializes this
            // with persistEventsToStore on the same object monitor.
            val eventStore = StoreWriter.readStore()
            eventStore.a(accessTokenAppIdPair, appEvents.c())
            StoreWriter.writeStore(eventStore)
        } catch (throwable: Throwable) {
            CrashShield.handle(AppUtils::class.java, throwable)
        }
    }

    /**
     * Clear store logic to persist queued up events
     *
     * @param eventsToPersist the events to be persisted
     */
    @JvmStatic
    @Synchronized
    fun persistEventsToStore(eventsToPersist: com.facebook.appevents.f_2) {
        if (CrashShield.isCrashing(AppUtils::class.java)) {
            return
        }
        try {
            val eventStore = StoreWriter.readStore()
            // We will persist all the events in memory which will also
            // have the access token information packaged along with it
            for (event in eventsToPersist.e()) {
                // A key returned by e() that has no entry from b() raises IllegalStateException,
                // which the catch hands to CrashShield, so the store is not written for that call.
                val events = eventsToPersist.b(event)
                    ?: throw IllegalStateException("Required value was null.")
                eventStore.a(event, events.c())
            }
            // The store is written back once, after every key has been merged.
            StoreWriter.writeStore(eventStore)
        } catch (throwable: Throwable) {
            CrashShield.handle(AppUtils::class.java, throwable)
        }
    }

    @JvmStatic
    fun writeValue(x: ProtoValue, out: StoreWriter) {
        // Cases are selected by the ordinal that EnumOrdinals returns for the value-type case, not
        // by the enum constants.
        when (EnumOrdinals.ordinalOf(x.valueTypeCase())) {
            0 -> out.writeLong(5)
            1 -> {
                out.writeLong(10)
                out.writeLong(if (x.booleanValue()) 1L else 0L)
            }
            2 -> {
                out.writeLong(15)
                // Integers are written as doubles under the same tag as finite doubles, so 3 and
                // 3.0 encode identically; longs beyond 2^53 lose precision here.
                out.writeDouble(x.integerValue().toDouble())
            }

            3 -> {
                val value = x.doubleValue()
                // NaN gets a tag of its own and no double payload.
                if (value.isNaN()) {
                    out.writeLong(13)
                } else {
                    out.writeLong(15)
                    if (value == -0.0) { // normalizing -0.0d to 0.0d
                        out.writeDouble(0.0)
                    } else {
                        out.writeDouble(value)
                    }
                }
            }

            4 -> {
                val kdt: E0_2 = x.timestampValue()
                out.writeLong(20)
                out.writeLong(kdt.F().toLong())
                out.writeLong(kdt.E().toLong())
            }

            5 -> {
                val str = x.stringValue()
                out.writeLong(25)
                out.writeString(str)
                out.writeLong(2)
            }

            6 -> {
                out.writeLong(30)
                val xs: com.google.protobuf.m = x.bytesValue()
                // Bytes go straight to the sink's writer one at a time; out.mode 0 writes them
                // ascending and any other mode writes them descending.
                val stream = out.sink.writer
                for (i in 0 until xs.size()) {
                    when (out.mode) {
                        0 -> {
                            stream.writeAscending(xs.f(i))
                        }

                        else -> {
                            stream.writeDescending(xs.f(i))
                        }
                    }
                }
                // After the payload, the raw bytes 0 and 1 are written in the same direction as
                // the payload.
                when (out.mode) {
                    0 -> {
                        stream.writeRawAscending(0.toByte())
                        stream.writeRawAscending(1.toByte())
                    }

                    else -> {
                        stream.writeRawDescending(0.toByte())
                        stream.writeRawDescending(1.toByte())
                    }
                }
                out.writeLong(2)
            }

            7 -> {
                val str: String = x.referenceValue()
                out.writeLong(37)
                val name = PathParser.parse(str)
                val length = name.segments.size
                // Segments before index 5 are skipped, and each remaining segment is written under
                // tag 60; a 7-segment path writes only segments 5 and 6.
                var i = 5
                while (i < length) {
                    val part = name.segment(i)
                    out.writeLong(60)
                    out.writeString(part)
                    i++
                }
            }

            8 -> {
                val gp = x.geoPointValue()
                out.writeLong(45)
                out.writeDouble(gp.latitude())
                out.writeDouble(gp.longitude())
            }

            9 -> {
                val xm = x.arrayValue()
                out.writeLong(50)
                xm.values().forEach {
                    writeValue(it, out)
                }
                out.writeLong(2)
            }

            10 -> {
                val maxValue: ProtoValue = ValueUtils.maxValue
                val type = x.mapValue().fields()["__type__"]
                // A map whose __type__ equals ValueUtils.maxValueType is encoded as the single tag
                // Int.MAX_VALUE with no payload.
                if (ValueUtils.maxValueType.equals(type)) {
                    out.writeLong(Int.MAX_VALUE.toLong())
                } else if (ValueUtils.isWrappedArray(x)) {
                    val fieldMap = x.mapValue().fields()
                    out.writeLong(53)
                    // A wrapped array is written as tag 53, then its element count after tag 15,
                    // then the "value" key as a string, then the array itself; a missing "value"
                    // field makes the cast throw.
                    val count: Int = (fieldMap["value"] as ProtoValue).arrayValue().count()
                    out.writeLong(15)
                    out.writeLong(count.toLong())
                    out.writeLong(25)
                    out.writeString("value")
                    writeValue(fieldMap["value"] as ProtoValue, out)
                } else {
                    out.writeLong(55)
                    // Fields are written in the map's iteration order, each as a tag-25 string key
                    // followed by its recursively encoded value.
                    x.mapValue().fields().forEach { (key, value) ->
                        out.writeLong(25)
                        out.writeString(key)
                        writeValue(value, out)
                    }
                    out.writeLong(2)
                }
            }

          else -> {
                // Ordinals beyond 10 throw, naming the case through TypeNames.
                throw IllegalArgumentException(
                    "unknown index value type " +
                            TypeNames.nameOf(x.valueTypeCase())
                )
            }
        }
    }
}
