/*
 * Wraps one untyped delegate object and reads it through many unrelated interfaces: logging,
 * settings lookup, window insets, future completion, activity results, remote-config responses,
 * JPEG frame processing, a file cache and per-device extension checks. Each constructor builds a
 * different delegate, and each member casts the delegate to the type it needs, so the constructor
 * used decides which members work. The JPEG path runs apply, then extractJpegBytes or
 * toJpegResult, then finishJpeg, and apply closes the source frame on every exit. The cache
 * members share one directory and one naming scheme from buildCacheFileName.
 */
package analytics.firebase

// Moved aside from DelegateHolder.kt: the rest of this merged class (camera quirks, billing, ads,
// measurement, config sync, codecs, crypto internals). This file stays out of the build
// (build/left-out.txt).


import access.AccessState
import activityresult.ActivityResultData
import activityresult.ResultCallback
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.ResultReceiver
import android.util.Size
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.extensions.internal.compat.quirk.ExtensionDisabledQuirk
import androidx.lifecycle.H_2
import bridge.CompatBridge
import cameraconfig.QuirkSet
import cameraconfig.ReadableSettings
import cameraconfig.SettingKey
import cameraconfig.SettingPriority
import cameraconfig.Settings
import cameraconfig.SettingsCallback
import capture.CaptureFailure
import capture.FrameProxy
import chain.FutureChain
import checks.Checks
import codec.CodecException
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.internal.measurement.zzs
import com.google.android.gms.internal.measurement.zzv
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.measurement.internal.zzgq
import com.google.android.gms.measurement.internal.zzhm
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.o_2
import configdefaults.SettingsDefaults
import configsync.ConfigManager
import configsync.RemoteConfig
import configsync.ResponseHandler
import configsync.SdkContext
import configsync.SdkUtils
import crypto.PrimitiveFactory
import crypto.PrimitiveSupplier
import encoding.JpegEncoder
import exif.ExifData
import extensions.ExtensionVersion
import extensions.ExtensionsInfo
import extquirks.ExtensionDeviceQuirks
import futures.Completer
import futures.FutureResolver
import home.MainScreen
import insets.InsetsListener
import insets.WindowInsetsWrapper
import jpeg.JpegInput
import jpegio.ExifStream
import kcollections.Iterables
import kcollections.NoItems
import mobi.cylerix.photowheater.data.places.models.PlaceData
import netcache.NetworkCacheProvider
import org.json.JSONException
import org.json.JSONObject
import packets.ImagePacket
import places.SupportedLanguages
import processing.ImageStep
import quirks.CameraDeviceQuirks
import reflect.InstanceFactory
import sessions.SessionApi28
import text.Strings
import workers.ConfigRefreshTask
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.EnumMap
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.NoSuchPaddingException

/**
 * The class keeps no state of its own besides the delegate; a member called on a holder built for
 * another purpose fails with a ClassCastException at its cast.
 */
open class DelegateHolder(val delegate: Any?) : ImageStep, zzv, PrimitiveSupplier, ReadableSettings,
    InsetsListener, InstanceFactory, FutureResolver, ResultCallback, ResponseHandler,
    CustomEventInterstitialListener {

    /**
     * Modes 7, 8 and 29 store a device quirk looked up from a quirk set, which is null when the
     * device lacks it; 9 stores an empty LinkedHashMap for getOrCreateEntry and placesCopy, 14 a
     * CopyOnWriteArrayList, and any other mode a StringBuilder.
     */
    constructor(mode: Int) : this(
        when (mode) {
            7 -> CameraDeviceQuirks.quirks.get(SmallDisplaySizeQuirk::class.java)
            8 -> CameraDeviceQuirks.quirks.get(ExtraCroppingQuirk::class.java)
            9 -> LinkedHashMap<Any?, Any?>()
            14 -> CopyOnWriteArrayList<Any?>()
            29 -> ExtensionDeviceQuirks.quirks.get(ExtensionDisabledQuirk::class.java)
            else -> StringBuilder()
        }
    )

    /**
     * Any mode other than 19 stores a nested holder built with mode 19, so the result holds the
     * quirk one level down, which is the shape extractJpegBytes reads through its double cast.
     */
    constructor(quirks: QuirkSet, mode: Int) : this(
        when (mode) {
            19 -> quirks.get(IncorrectJpegMetadataQuirk::class.java)
            else -> DelegateHolder(quirks, 19)
        }
    )

    constructor(context: Context) : this(
        FirebaseAnalytics.getInstance(context).apply {
            a.zza(true)
        }
    )

    /**
     * From SDK 28 on, the session is wrapped in SessionApi28; on older releases, in a CompatBridge
     * with a HandlerRunner over the given handler.
     */
    constructor(session: CameraCaptureSession, handler: Handler) : this(
        if (Build.VERSION.SDK_INT >= 28) {
            SessionApi28(session, null)
        } else {
            CompatBridge(session, HandlerRunner(handler, 1))
        }
    )

    constructor(layout: LinearLayout, imageView: ImageView) : this(imageView)

    /**
     * The recorder is chosen by the level's ordinal, and for ordinals 1 and 4 also by the two
     * flags; forClient is checked first, so when both flags are true the forClient branch wins.
     */
    override fun zza(level: zzs, message: String, args: List<*>, forClient: Boolean, forService: Boolean) {
        val service = this.delegate as zzhm
        val recorder: zzgq = when (level.ordinal) {
            0 -> service.zzj().p
            1 -> if (forClient) service.zzj().j else if (!forService) service.zzj().k else service.zzj().i
            4 -> if (forClient) service.zzj().m else if (!forService) service.zzj().n else service.zzj().l
            3 -> service.zzj().q
            else -> service.zzj().o
        }
        // One, two or three arguments go to separate recorder calls with the message in a
        // different place in each; an empty list or more than three arguments logs the message
        // alone, without the arguments.
        when (args.size) {
            1 -> recorder.d(message, args[0])
            2 -> recorder.a(args[0], args[1], message)
            3 -> recorder.b(args[0], message, args[1], args[2])
            else -> recorder.c(message)
        }
    }

    /**
     * The settings readers all hand themselves to SettingsDefaults, which reads through
     * getSettings, so they only work when the delegate is a Settings.
     */
    override fun hasSetting(key: SettingKey): Boolean = SettingsDefaults.hasSetting(this, key)

    override fun priorities(key: SettingKey): Set<*> = SettingsDefaults.priorities(this, key)

    /**
     * The layout keeps the insets only when it fits system windows and null otherwise; it is laid
     * out again only when that stored value changes, and the insets are always returned as
     * consumed.
     */
    override fun onApplyInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        val layout = this.delegate as CollapsingToolbarLayout
        val windowInsets = if (layout.fitsSystemWindows) insets else null
        if (!Objects.equals(layout.C, windowInsets)) {
            layout.C = windowInsets
            layout.requestLayout()
        }
        return insets.impl.consumed()
    }

    override fun keys(): Set<*> = SettingsDefaults.keys(this)

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun obtain(): Any? = (this.delegate as PrimitiveFactory).create(null)

    override fun readOrDefault(key: SettingKey, fallback: Any?): Any? = SettingsDefaults.readOrDefault(this, key, fallback)

    override fun readWithPriority(key: SettingKey, priority: SettingPriority): Any? =
        SettingsDefaults.readWithPriority(this, key, priority)

    override fun read(key: SettingKey): Any? = SettingsDefaults.read(this, key)

    override fun priorityOf(key: SettingKey): SettingPriority = SettingsDefaults.priorityOf(this, key)

    /**
     * A FutureChain takes one completer: the state check throws on a second attach, so each chain
     * is attached at most once.
     */
    override fun attach(completer: Completer): Any {
        val delegate = this.delegate as FutureChain
        Checks.checkState("The result can only set once!", delegate.completer == null)
        delegate.completer = completer
        return "FutureChain[$delegate]"
    }

    /**
     * The billing response code is read from the result intent, sent with the intent's extras to
     * the activity's receiver if it has one, and logged when the activity result is not RESULT_OK
     * (-1) or the response code is not 0; the activity finishes in every case.
     */
    override fun onResult(result: Any?) {
        val data = result as ActivityResultData
        val delegate = this.delegate as ProxyBillingActivityV2
        val intent = data.data
        val responseCode = zze.zzf(intent, "ProxyBillingActivityV2").a
        val resultReceiver: ResultReceiver? = delegate.i
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, intent?.extras)
        }
        val resultCode = data.resultCode
        if (resultCode != -1 || responseCode != 0) {
            zze.zzl(
                "ProxyBillingActivityV2",
                "Alternative billing only dialog finished with resultCode $resultCode and billing's responseCode: $responseCode"
            )
        }
        delegate.finish()
    }

    override fun getSettings(): Settings = delegate as Settings

    override fun visit(callback: SettingsCallback) {
        getSettings().visit(callback)
    }

    /**
     * Only a 200 response with a non-empty body is parsed; any other status returns false without
     * touching the config.
     */
    override fun handle(sdk: SdkContext, statusCode: Int, body: String): Boolean {
        if (statusCode == 200 && !SdkUtils.isEmpty(body)) {
            try {
                val eConfig = RemoteConfig(JSONObject(body))
                val manager = ConfigManager.getInstance()
                // Errors while storing or saving the config are logged and swallowed, so a parsed
                // body still returns true and still schedules the refresh.
                try {
                    manager.config = eConfig
                    try {
                        val editor = sdk.context.getSharedPreferences("singular-pref-config-manager", 0).edit()
                        editor.putString("config_manager_config", eConfig.toJson().toString())
                        editor.commit()
                    } catch (e: Throwable) {
                        SdkUtils.logError(e)
                    }
                    ConfigManager.notifyUpdated(-1L)
                } catch (e: Throwable) {
                    SdkUtils.logError(e)
                }
                // shutdown lets the one queued refresh task run and then ends the thread.
                val refreshExecutor = Executors.newSingleThreadExecutor()
                refreshExecutor.execute(ConfigRefreshTask(sdk, 1))
                refreshExecutor.shutdown()
                return true
            } catch (e: JSONException) {
                SdkUtils.logError(e)
                ConfigManager.getInstance()
                SdkUtils.logError(e)
                return false
            }
        }
        ConfigManager.getInstance()
        return false
    }

    /**
     * A null map clears the bridge's extras; otherwise each key gets a samsung_ prefix, so "hdr"
     * becomes "samsung_hdr". Keys must be Strings, or the cast throws.
     */
    fun forwardSamsungExtras(extras: HashMap<*, *>?) {
        val delegate = this.delegate as CompatBridge
        if (extras == null) {
            delegate.update(null)
            return
        }
        val hashMap = HashMap<String, Any?>()
        for ((key, value) in extras.entries) {
            hashMap["samsung_" + (key as String)] = value
        }
        delegate.update(hashMap)
    }

    /**
     * Called anew by each cache member: a plain file in the directory's place is deleted and the
     * directory created, so the path is a directory afterwards unless mkdirs fails.
     */
    fun getNetworkCacheDir(): File {
        val provider = this.delegate as NetworkCacheProvider
        return File(provider.appContext.cacheDir, "lottie_network_cache").apply {
            if (isFile) delete()
            if (!exists()) mkdirs()
        }
    }

    /**
     * Only the final, non-temporary names are checked, in the order JSON, ZIP, GZIP; the first one
     * found wins, and null means nothing is cached for this key.
     */
    fun findCachedFile(cacheKey: String): File? {
        val jsonFile = File(getNetworkCacheDir(), buildCacheFileName(cacheKey, CacheFileType.JSON, false))
        if (jsonFile.exists()) {
            return jsonFile
        }
        val zipFile = File(getNetworkCacheDir(), buildCacheFileName(cacheKey, CacheFileType.ZIP, false))
        if (zipFile.exists()) {
            return zipFile
        }
        val gzipFile = File(getNetworkCacheDir(), buildCacheFileName(cacheKey, CacheFileType.GZIP, false))
        if (gzipFile.exists()) {
            return gzipFile
        }
        return null
    }

    /**
     * The frame belongs to this method: it is closed when reading the format fails, when
     * conversion fails (then the error is rethrown) and after a successful conversion, since the
     * result holds its own copy of the bytes.
     */
    @Throws(Exception::class)
    override fun apply(input: Any?): Any {
        val jpegInput = input as JpegInput
        val packet = jpegInput.packet
        val format: Int
        try {
            format = packet.format
        } catch (e: Throwable) {
            (packet.data as FrameProxy).close()
            throw e
        }
        val image = packet.data
        val result: ImagePacket
        try {
            // Format 35 is re-encoded by toJpegResult; 256 and 4101 keep the frame's bytes through
            // extractJpegBytes; any other format throws IllegalArgumentException.
            result = if (format != 35) {
                if (format != 256 && format != 4101) {
                    throw IllegalArgumentException("Unexpected format: $format")
                }
                extractJpegBytes(jpegInput, format)
            } else {
                toJpegResult(jpegInput)
            }
        } catch (e: Throwable) {
            (packet.data as FrameProxy).close()
            throw e
        }
        (image as FrameProxy).close()
        return result
    }

    /**
     * Without the quirk the whole first plane is copied as is; with it, the copy may be trimmed so
     * that it starts at a start-of-image marker.
     */
    fun extractJpegBytes(input: JpegInput, format: Int): ImagePacket {
        val packet = input.packet
        val frame = packet.data as FrameProxy
        val quirk = (this.delegate as DelegateHolder).delegate as IncorrectJpegMetadataQuirk?
        var start = 0
        var bytes: ByteArray
        if (quirk != null) {
            val buffer: ByteBuffer = frame.planes()[0].buffer()
            val capacity = buffer.capacity()
            bytes = ByteArray(capacity)
            (buffer as Buffer).rewind()
            buffer.get(bytes)
            var soiIndex = 2
            var markerIndex = 2
            // Walk the segments up to the start-of-scan marker; when the chain
            // breaks, cut the data at the next start-of-image marker instead.
            while (true) {
                // Each segment header needs four readable bytes; its length is a big-endian 16-bit
                // value plus 2 for the marker, so at index 2 the length bytes 0x00 0x10 move the
                // index to 2 + 16 + 2 = 20.
                if (markerIndex + 4 <= capacity && bytes[markerIndex] == (-1).toByte()) {
                    if (bytes[markerIndex + 1] != (-38).toByte()) {
                        markerIndex += (((bytes[markerIndex + 2].toInt() and 0xff) shl 8) or
                            (bytes[markerIndex + 3].toInt() and 0xff)) + 2
                        continue
                    }
                } else {
                    // Reached when the chain breaks before the start-of-scan marker: the bytes
                    // from index 2 on are searched for the first start-of-image marker. If none is
                    // found, start stays -1 and the full copy is returned untrimmed.
                    while (true) {
                        val next = soiIndex + 1
                        if (next >= capacity) {
                            start = -1
                            break
                        }
                        if (bytes[soiIndex] == (-1).toByte() && bytes[next] == (-40).toByte()) {
                            start = soiIndex
                            break
                        }
                        soiIndex = next
                    }
                    if (start == -1) {
                        break
                    }
                }
                // When the chain reaches the start-of-scan marker, start is still 0, so this
                // copies from the beginning up to the buffer's limit, which drops any bytes past
                // the limit.
                bytes = Arrays.copyOfRange(bytes, start, buffer.limit())
                break
            }
        } else {
            val buffer: ByteBuffer = frame.planes()[0].buffer()
            bytes = ByteArray(buffer.capacity())
            (buffer as Buffer).rewind()
            buffer.get(bytes)
        }
        return finishJpeg(packet, format, bytes)
    }

    /**
     * The Exif data must be present, or requireNonNull throws; size, crop, rotation, transform and
     * camera info pass through unchanged.
     */
    private fun finishJpeg(packet: ImagePacket, format: Int, bytes: ByteArray): ImagePacket {
        val exif = packet.exif
        Objects.requireNonNull(exif)
        return ImagePacket(
            bytes,
            exif,
            format,
            packet.size,
            packet.cropRect,
            packet.rotation,
            packet.transform,
            packet.cameraInfo
        )
    }

    /**
     * The delegate must be a parameterized type whose first type argument is a Class; otherwise
     * o_2 is thrown with the type in its message. The map is keyed by that class.
     */
    override fun construct(): Any {
        val genericType = this.delegate as Type
        if (genericType !is ParameterizedType) {
            throw o_2("Invalid EnumMap type: $genericType")
        }
        val keyType = genericType.actualTypeArguments[0]
        if (keyType !is Class<*>) {
            throw o_2("Invalid EnumMap type: $genericType")
        }
        // The key type argument is erased at runtime; the map keeps the real enum class.
        @Suppress("UNCHECKED_CAST")
        return EnumMap<Thread.State, Any?>(keyType as Class<Thread.State>)
    }


    /**
     * The stream is written under the temporary name in 1024-byte chunks, and both streams are
     * closed by use even on failure. findCachedFile only looks for non-temporary names, so it does
     * not find the returned file under this name.
     */
    @Throws(IOException::class)
    fun writeCacheFile(cacheKey: String, stream: InputStream, type: CacheFileType): File {
        val fileName = buildCacheFileName(cacheKey, type, true)
        val file = File(getNetworkCacheDir(), fileName)
        stream.use {
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(1024)
                while (true) {
                    val length = stream.read(buffer)
                    if (length == -1) {
                        break
                    }
                    output.write(buffer, 0, length)
                }
                output.flush()
            }
        }
        return file
    }

    /**
     * Builds a fresh copy in the delegate's key order; an entry whose list is null becomes an
     * empty list, and each element must be a PlaceData or the cast throws.
     */
    val placesCopy: LinkedHashMap<Any?, List<PlaceData>>
        get() {
            val linkedHashMap = LinkedHashMap<Any?, List<PlaceData>>()
            for ((key, value) in (this.delegate as LinkedHashMap<*, *>).entries) {
                var list = (value as H_2).d() as List<*>?
                if (list == null) {
                    list = NoItems.INSTANCE
                }
                val arrayList = ArrayList<PlaceData>(Iterables.sizeOrDefault(list, 10))
                for (data in list!!) {
                    arrayList.add(data as PlaceData)
                }
                linkedHashMap[key] = arrayList
            }
            return linkedHashMap
        }

    /**
     * The entry is created and stored on first use, so later calls with the same key return the
     * same object.
     */
    fun getOrCreateEntry(key: String): H_2 {
        @Suppress("UNCHECKED_CAST")
        val delegate = this.delegate as LinkedHashMap<String, Any>
        var entry = delegate[key]
        if (entry == null) {
            entry = H_2()
            delegate[key] = entry
        }
        return entry as H_2
    }

    /**
     * False whenever the delegate quirk is null. Otherwise true for a Google redfin device whose
     * extensions are below the required version or lack advanced support, and for Motorola or
     * Realme devices at or below the legacy version; && binds tighter than ||, which gives this
     * grouping.
     */
    val isMetadataQuirkDevice: Boolean
        get() {
            if ((this.delegate as ExtensionDisabledQuirk?) != null) {
                val brand = Build.BRAND
                if ("google".equals(brand, ignoreCase = true) &&
                    "redfin".equals(Build.DEVICE, ignoreCase = true) &&
                    (!ExtensionsInfo.isAtLeast(ExtensionVersion.REQUIRED_VERSION) ||
                        !ExtensionsInfo.current().supportsAdvanced()) ||
                    "motorola".equals(brand, ignoreCase = true) &&
                    ExtensionsInfo.isAtMost(ExtensionVersion.LEGACY_VERSION) ||
                    "realme".equals(brand, ignoreCase = true) &&
                    ExtensionsInfo.isAtMost(ExtensionVersion.LEGACY_VERSION)
                ) {
                    return true
                }
            }
            return false
        }

    companion object {
        @JvmStatic
        fun buildCacheFileName(cacheKey: String, type: CacheFileType, temporary: Boolean): String {
            var extension = type.extension
            if (temporary) {
                extension = ".temp" + extension
            }
            var safeKey = cacheKey.replace("\\W+".toRegex(), "")
            val maxLength = 242 - extension.length
            if (safeKey.length > maxLength) {
                // Too long for a file name: use the MD5 hex digest instead
                val md = try {
                    MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    safeKey = safeKey.substring(0, maxLength)
                    return Strings.join("lottie_cache_", safeKey, extension)
                }
                val digest = md.digest(safeKey.toByteArray())
                val sb = StringBuilder()
                for (b in digest) {
                    sb.append(String.format("%02x", b))
                }
                safeKey = sb.toString()
            }
            return Strings.join("lottie_cache_", safeKey, extension)
        }

        @JvmStatic
        @Throws(CaptureFailure::class)
        fun toJpegResult(input: JpegInput): ImagePacket {
            val packet = input.packet
            val frame = packet.data as FrameProxy
            val cropRect = packet.cropRect
            val bytes = try {
                JpegEncoder.encode(frame, cropRect, input.quality, packet.rotation)
            } catch (e: CodecException) {
                throw CaptureFailure("Failed to encode the image to JPEG.", e)
            }
            val exif = try {
                val byteArrayInputStream = ByteArrayInputStream(bytes)
                ExifData(ExifStream(byteArrayInputStream))
            } catch (e: IOException) {
                throw CaptureFailure("Failed to extract Exif from YUV-generated JPEG", e)
            }
            // The output is the cropped image, so a crop of (100, 50, 740, 530) gives size
            // 640x480, rect (0, 0, 640, 480) and the transform moved by (-100, -50); the format is
            // set to 256.
            val size = Size(cropRect.width(), cropRect.height())
            val rect = Rect(0, 0, cropRect.width(), cropRect.height())
            val matrix = Matrix(packet.transform)
            matrix.postTranslate(-cropRect.left.toFloat(), -cropRect.top.toFloat())
            return ImagePacket(bytes, exif, 256, size, rect, packet.rotation, matrix, packet.cameraInfo)
        }

        @JvmStatic
        fun ofCollection(rowCount: Int, columnCount: Int, selectionMode: Int): DelegateHolder {
            return DelegateHolder(
                AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode)
            )
        }
    }
}
