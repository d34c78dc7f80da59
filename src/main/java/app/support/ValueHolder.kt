/*
 * Holds an Int kind and one untyped value, and implements many unrelated interfaces, each backed
 * by that one value. The constructors choose the kind and fill value, for example options, a
 * scroll view, a URL, a renderer, a Firestore instance or a function. Each method casts value to
 * the type it expects, so a holder only supports the methods matching what it was built with;
 * other calls fail at the cast. The kind is read again only by toString. The companion's create
 * builds an options holder and lets the option source visit it before returning it.
 */
package app.support

import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import androidx.core.widget.NestedScrollView
import app.assertions.Assertions
import app.bytes.ByteReader
import app.camera.EnumSupport
import app.camera.config.MutableOptions
import app.camera.config.OptionSnapshot
import app.camera.config.OptionSource
import app.camera.config.QuirkSet
import app.camera.quirks.DeviceQuirks
import app.capture.CaptureOptions
import app.compat.KeyboardControllerBase
import app.crypto.CipherProvider
import app.crypto.CipherSource
import app.datastore.DataCorruptedException
import app.datastore.RecoveryHandler
import app.encoding.JsonEncoderConfig
import app.encoding.JsonValueWriter
import app.executors.DispatchTask
import app.extract.PeekableInput
import app.firestore.BytesValue
import app.firestore.DocumentRef
import app.firestore.GeoLocation
import app.firestore.VectorData
import app.id3.FramePredicate
import app.id3.Id3Decoder
import app.json.ObjectFactory
import app.likelihood.LikelihoodEntry
import app.model.DatabaseName
import app.model.DocumentPath
import app.model.ResourceLocation
import app.model.Values
import app.places.MyPlace
import app.proto.ValueMessage
import app.settings.SnapshotOptions
import app.shared.CaptureUseCase
import app.shared.ConfigProvider
import app.shared.TimestampValues
import app.tags.MediaTags
import app.tasks.EventTask
import app.text.Encodings
import app.time.SnapshotTime
import app.util.Checks
import app.video.FrameListener
import app.video.VideoRenderer
import app.view.FlingTarget
import app.view.InsetsListener
import app.view.KeyboardControllerApi30
import app.view.ViewSupport
import app.view.WindowInsetsData
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.measurement.internal.zzjj
import com.google.android.gms.measurement.internal.zzjm
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.o_2
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.OutputStream
import java.io.StringWriter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Security
import java.util.ArrayList
import java.util.Collections
import java.util.EnumSet
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Objects
import java.util.WeakHashMap
import java.util.zip.GZIPOutputStream
import javax.crypto.NoSuchPaddingException

class ValueHolder : CipherSource, ConfigProvider, InsetsListener, ObjectFactory, FrameListener, FlingTarget,
    CustomEventBannerListener, LikelihoodEntry, RecoveryHandler {

    /**
     * The kind picks the initial value in the Int constructor and chooses the text in toString. No
     * other method reads it.
     */
    @JvmField
    val kind: Int

    /**
     * This is the single backing slot. Its runtime type depends entirely on the constructor used,
     * and every method casts it.
     */
    @JvmField
    var value: Any? = null

    /**
     * Kind 2 leaves value null. Kind 10 gets empty options, and kind 19 gets a ByteReader built
     * with 10, matching the 10-byte headers that readId3Metadata peeks into its data. Kind 20 gets
     * the quirk or null. Every other kind gets an empty HashSet, which snapshot expects.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> {}
            10 -> value = MutableOptions.create()
            19 -> value = ByteReader(10)
            20 -> value = DeviceQuirks.QUIRKS.get(LargeJpegImageQuirk::class.java) as LargeJpegImageQuirk?
            else -> value = HashSet<Any?>()
        }
    }

    constructor(captureRequestOptionsQuirk: QuirkSet) {
        kind = 7
        // If the quirk is absent, value becomes null rather than failing.
        val quirk = captureRequestOptionsQuirk.get(AeFpsRangeLegacyQuirk::class.java) as AeFpsRangeLegacyQuirk?
        value = quirk?.a
    }

    constructor(view: View) {
        kind = 21
        // On API 30 and above, a KeyboardControllerApi30 is used and its view is set explicitly.
        // Older releases fall back to KeyboardControllerBase.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = KeyboardControllerApi30(view, 14)
            controller.view = view
            value = controller
        } else {
            value = KeyboardControllerBase(view, 14)
        }
    }

    constructor(viewGroup: ViewGroup) {
        kind = 24
        value = viewGroup.overlay
    }

    constructor(linearLayout: LinearLayout, imageView: ImageView) {
        kind = 25
        value = imageView
    }

    /**
     * The argument order is (value, kind), the reverse of the field order. ofChar depends on this
     * order.
     */
    constructor(obj: Any?, i: Int) {
        kind = i
        value = obj
    }

    /**
     * The function is stored as is; invokeFunction casts it back and calls it.
     */
    constructor(produceNewData: (DataCorruptedException) -> Any?) {
        kind = 29
        value = produceNewData
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsData?): WindowInsetsData? {
        val appBarLayout = value as AppBarLayout
        val tagMap: WeakHashMap<*, *> = ViewSupport.viewTags
        // Insets are kept only when the layout fits system windows. Otherwise null is stored, but
        // the incoming insets are still returned unchanged.
        val appliedInsets = if (appBarLayout.fitsSystemWindows) insets else null
        // Layout work happens only when the stored insets actually change, so repeated identical
        // insets cost nothing.
        if (!Objects.equals(appBarLayout.i, appliedInsets)) {
            appBarLayout.i = appliedInsets
            // Drawing is enabled only when x is non-null and the top inset is positive.
            appBarLayout.setWillNotDraw(
                !(appBarLayout.x != null && appBarLayout.topInset > 0)
            )
            appBarLayout.requestLayout()
        }
        return insets
    }

    companion object {

        /**
         * Volatile makes a write from one thread visible to readers on other threads without
         * locking.
         */
        @JvmField
        @Volatile
        var instance: ValueHolder? = null

        @JvmStatic
        fun create(q: OptionSource): ValueHolder {
            // función estática
            val tool = ValueHolder(10)
            // The holder starts with empty options. A DispatchTask holding both the holder and the
            // source is handed to visitOptions, so what the returned holder contains depends on
            // that task.
            q.visitOptions(DispatchTask(4, tool, q))
            return tool
        }

        @JvmStatic
        fun ofChar(chars: String?): ValueHolder {
            // A null, empty or multi-character string maps to zzjm.UNINITIALIZED. For example,
            // "ab" gives UNINITIALIZED, while a single character goes through zzjj.e. Either
            // result is stored with kind 4.
            val d = if (TextUtils.isEmpty(chars) || chars!!.length > 1) {
                zzjm.UNINITIALIZED
            } else {
                zzjj.e(chars[0])
            }
            return ValueHolder(d, 4)
        }
    }

    override fun getConfig(): MutableOptions {
        return value as MutableOptions
    }

    override fun notifySurfaceUpdated() {
        val videoRenderer = value as VideoRenderer
        val surfaceToNotify: Surface? = videoRenderer.outputSurface
        // Nothing happens without an output surface. With one, the event is posted only if the
        // dispatcher has a handler, but firstFrameReported is set either way.
        if (surfaceToNotify != null) {
            val dispatcher = videoRenderer.eventDispatcher
            val android = dispatcher.handler as Handler?
            if (android != null) {
                // The timestamp is taken now, on the calling thread, rather than when the handler
                // runs the task.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                android.post(EventTask(dispatcher, surfaceToNotify, elapsedRealtime, 1))
            }
            videoRenderer.firstFrameReported = true
        }
    }

    override fun construct(): Any {
        val type = value as Type
        // The stored type must be parameterized, and its first argument must be a plain class,
        // such as EnumSet<Color>, which gives EnumSet.noneOf(Color). A raw type or a wildcard
        // argument throws o_2.
        if (type !is ParameterizedType) {
            throw o_2("Invalid EnumSet type: $type")
        }
        val firstArg = type.actualTypeArguments[0]
        if (firstArg !is Class<*>) {
            throw o_2("Invalid EnumSet type: $type")
        }

        @Suppress("UNCHECKED_CAST")
        val rawType = firstArg as Class<Nothing>
        return EnumSet.noneOf(rawType)
    }

    override fun scrollBy(f: Float): Boolean {
        // A zero delta returns false without stopping a running fling.
        if (f == 0.0f) return false
        // Any running animation is aborted first, so it does not keep moving the view after this
        // scroll. The float is then truncated: 2.7 becomes 2, and -2.7 becomes -2.
        this.stopScroll()
        val scrollView = value as NestedScrollView
        scrollView.k(f.toInt())
        return true
    }

    override fun getScrollFactor(): Float {
        // The view's scroll factor is returned negated.
        return -(value as NestedScrollView).verticalScrollFactorCompat
    }

    override fun stopScroll() {
        val scrollView = value as NestedScrollView
        scrollView.f.abortAnimation()
    }

    @Throws(IOException::class)
    fun postJson(json: String) {
        var connection: HttpURLConnection? = null
        var gzipStream: OutputStream? = null
        var stream: DataOutputStream? = null
        // This flag keeps the catch block from closing the data stream a second time after it was
        // already closed.
        var streamClosed = false
        try {
            connection = (value as URL).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Encoding", "gzip")
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doInput = true
            connection.doOutput = true
            // The JSON is written through a GZIPOutputStream, matching the Content-Encoding header
            // set above. Closing the outer stream finishes the gzip trailer.
            gzipStream = GZIPOutputStream(connection.outputStream)
            stream = DataOutputStream(gzipStream)
            stream.write(json.toByteArray(Encodings.DEFAULT_CHARSET))
            stream.close()
            streamClosed = true
            // Reading the response code makes the connection complete the exchange; the code
            // itself is discarded.
            connection.responseCode
        } catch (e: Throwable) {
            // liberar lo que se abrió antes del fallo
            if (stream != null && !streamClosed) {
                stream.close()
            }
            gzipStream?.close()
            if (connection != null) {
                if (connection.inputStream != null) {
                    connection.inputStream.close()
                }
                connection.disconnect()
            }
            throw e
        }
        gzipStream!!.close()
        try {
            if (connection!!.inputStream != null) {
                connection.inputStream.close()
            }
        } finally {
            // The disconnect sits in finally, so it runs even if closing the input stream throws.
            connection!!.disconnect()
        }
    }

    fun createSummary(): CaptureOptions {
        // The current options are captured in a snapshot, so later changes to this holder do not
        // reach the returned CaptureOptions.
        return CaptureOptions(OptionSnapshot.from(value as MutableOptions))
    }

    /** Convierte un Map de valores proto a HashMap<String, Any>. */
    fun convertMap(map: Map<*, *>): HashMap<String, Any?> {
        // Every key must be a String and every value a ValueMessage, or the casts throw. An empty
        // map gives an empty HashMap, and nested maps recurse through convertValue.
        val result: HashMap<String, Any?> = HashMap<String, Any?>()
        for ((key, value) in map) {
            result[key as String] = convertValue(value as ValueMessage)
        }
        return result
    }

    /**
     * Convierte un valor proto a un tipo Java compatible con Firestore.
     */
    fun convertValue(value: ValueMessage?): Any? {
        // The result depends on the value's type order. Arrays and maps recurse, and server
        // timestamps follow the serverTimestampBehavior setting.
        return when (Values.typeOrder(value)) {
            0 -> null
            1 -> value!!.getBooleanValue()
            2 -> {
                // The integer accessor is used only when the value-type case matches 3; every
                // other number is read as a double.
                val number: Number = if (EnumSupport.isSame(value!!.getValueTypeCase(), 3)) {
                    value.getIntegerValue()
                } else {
                    value.getDoubleValue()
                }
                number
            }
            3 -> {
                val server = value!!.getTimestampValue()
                SnapshotTime(server.F(), server.E())
            }
            4 -> {
                // Ordinal 1 uses the local write time, and ordinal 2 recursively converts the
                // previous value, or gives null if there is none. Any other ordinal gives null.
                when (EnumSupport.ordinalOf(SnapshotOptions.serverTimestampBehavior)) {
                    1 -> {
                        val values = TimestampValues.localWriteTime(value)
                        SnapshotTime(values.F(), values.E())
                    }
                    2 -> TimestampValues.previousValue(value)?.let { convertValue(it) }
                    else -> null
                }
            }
            5 -> value!!.getStringValue()
            6 -> {
                val bytes = value!!.getBytesValue()
                Checks.checkNotNull(bytes, "Provided ByteString must not be null.")
                BytesValue(bytes)
            }
            7 -> {
                val resourceName = ResourceLocation.parse(value!!.getReferenceValue())
                // For example, "projects/p/databases/d/documents/c/x" passes the check and yields
                // project p and database d. Fewer than four segments, or the wrong words in
                // segments 0 and 2, fail the assertion.
                Assertions.check(
                    resourceName.segments.size > 3 && resourceName.segment(0) == "projects" && resourceName.segment(2) == "databases",
                    "Tried to parse an invalid resource name: %s",
                    resourceName
                )
                val projectId: String = resourceName.segment(1)
                val databaseId: String = resourceName.segment(3)
                val key = DatabaseName(projectId, databaseId)
                val documentKey = DocumentPath.fromName(value.getReferenceValue())
                // Here this.value is the holder's Firestore instance, while the bare value is the
                // parameter being converted.
                val firestore: FirebaseFirestore = this.value as FirebaseFirestore
                val currentDb: DatabaseName = firestore.c
                // A reference into another database only logs a warning. The reference is still
                // built against this holder's Firestore instance.
                if (key != currentDb) {

                    val refPath = documentKey.path
                    val currDbId: String = currentDb.databaseId
                  com.facebook.appevents.m.d(2,
                    "DocumentSnapshot",
                    "Document %s contains a document reference within a different database (%s/%s) which is not supported. It will be treated as a reference in the current database (%s/%s) instead.",
                    refPath,
                    projectId,
                    databaseId,
                    currentDb.projectId,
                    currDbId
                  )
                }
                DocumentRef(documentKey, firestore)
            }
            8 -> GeoLocation(
                value!!.getGeoPointValue().E(), value.getGeoPointValue().F())
            9 -> {
                val list = value!!.getArrayValue()
                val result = ArrayList<Any?>(list.getValuesCount())
                // Elements are converted one by one in their original order, and the result list
                // is presized to the element count.
                for (element in list.getValuesList()) {
                    result.add(convertValue(element as ValueMessage))
                }
                result
            }
            10 -> {
                val fields = value!!.getMapValue().getFieldsMap()
                // The map must have a "value" field holding an array. Each element is read as a
                // double into a vector of the same length.
                val valueFieldMedia = fields["value"]

                val values = (valueFieldMedia as ValueMessage).getArrayValue().getValuesList()
                val vector = DoubleArray(values.size)
                for (i in vector.indices) {
                    vector[i] = (values[i] as ValueMessage).getDoubleValue()
                }
                VectorData(vector)
            }
            11 -> convertMap(value!!.getMapValue().getFieldsMap())
            else -> {
                // Assertions.fail is expected to throw. If it returns, null!! throws instead, so
                // this branch never yields a value.
                Assertions.fail("Unknown value type: " + SnapshotOptions.valueTypeName(value!!.getValueTypeCase()))
                null!!
            }
        }
    }

    fun toJson(obj: Any?): String {
        val sWriter = StringWriter()
        try {
            val config = value as JsonEncoderConfig
            // The writer is built from the stored config's encoders and its null-handling flag.
            // write, end and flush must run in that order for the output to be complete.
            val encoder = JsonValueWriter(
                sWriter,
                config.objectEncoders,
                config.valueEncoders,
                config.fallbackEncoder,
                config.ignoreNullValues
            )
            encoder.write(obj)
            encoder.end()
            val sw = encoder.jsonWriter
            sw.flush()
        } catch (e: IOException) {
            // se ignora: se devuelve lo escrito hasta ese momento
        }
        return sWriter.toString()
    }

    override fun invokeFunction(a: DataCorruptedException): Any? {
        // The call goes to the function stored by the kind 29 constructor; anything it throws
        // reaches the caller.
        @Suppress("UNCHECKED_CAST")
        return (value as (DataCorruptedException) -> Any?).invoke(a)
    }

    fun snapshot(): Set<Any?> {
        @Suppress("UNCHECKED_CAST")
        return synchronized(value as HashSet<Any?>) {
            Collections.unmodifiableSet(HashSet<Any?>(value as HashSet<Any?>))
        }
    }

    fun findJpegEnd(bytes: ByteArray): Int {
        // Segment scanning runs only when the quirk was found and one of three holds: the brand
        // and model match, LargeJpegImageQuirk.d() is true, or the data exceeds 10,000,000 bytes.
        // Since && binds tighter than ||, the brand and model must both match. Otherwise the full
        // length is returned.
        if ((value as LargeJpegImageQuirk?) != null && ("Samsung".equals(Build.BRAND, ignoreCase = true)
                    && LargeJpegImageQuirk.a.contains(Build.MODEL.uppercase(Locale.US)) || LargeJpegImageQuirk.d()
                    || bytes.size > 10000000)
        ) {
            // Scanning starts after the 2-byte start-of-image marker and needs 4 bytes, marker
            // plus length, at each step.
            var offset = 2
            while (offset + 4 <= bytes.size) {
                val marker = bytes[offset]
                // The first position that does not start a marker ends the scan, and the full
                // length is returned.
                if (marker != (-1).toByte()) {
                    break
                }
                var scan = offset + 2
                // The length is big-endian. Bytes 0x00 and 0x10 give 16, so the next segment
                // starts 18 bytes later, the 2 marker bytes included.
                val segmentLength = ((bytes[scan].toInt() and 0xff) shl 8) or (bytes[offset + 3].toInt() and 0xff)
                // marcador SOS (0xFFDA): se busca el marcador EOI (0xFFD9)
                if (marker == (-1).toByte() && bytes[offset + 1] == (-38).toByte()) {
                    // The scan starts at the length field and looks for the end marker. A match at
                    // scan 100 returns 102, one past the marker. If none is found, the full length
                    // is returned.
                    while (true) {
                        val end = scan + 2
                        if (end > bytes.size) {
                            return bytes.size
                        }
                        if (bytes[scan] == (-1).toByte() && bytes[scan + 1] == (-39).toByte()) {
                            return end
                        }
                        scan++
                    }
                }
                offset += segmentLength + 2
            }
            return bytes.size
        }
        return bytes.size
    }

    fun readId3Metadata(input: PeekableInput, framePredicate: FramePredicate?): MediaTags? {
        val scratch = value as ByteReader
        var metadata: MediaTags? = null
        var peekedBytes = 0
        while (true) {
            try {
                // Running out of input while peeking a 10-byte header simply ends the loop.
                input.peekFully(scratch.data, 0, 10, false)
            } catch (e: EOFException) {
                break
            }
            scratch.setPosition(0)
            // cabecera "ID3"
            if (scratch.readUnsignedInt24() != 4801587) {
                break
            }
            // The 3 bytes skipped here are the version and flags, which leaves the synchsafe size
            // next.
            scratch.skipBytes(3)
            val framePayload = scratch.readSynchSafeInt()
            // The size excludes the 10-byte header, so a payload of 100 gives a tag of 110 bytes.
            val frameSize = framePayload + 10
            // Only the first tag is decoded. Later consecutive tags are skipped but still counted.
            if (metadata == null) {
                val frame = ByteArray(frameSize)
                System.arraycopy(scratch.data, 0, frame, 0, 10)
                input.peekFully(frame, 10, framePayload, false)
                metadata = Id3Decoder(framePredicate).decode(frameSize, frame)
            } else {
                input.advancePeekPosition(framePayload, false)
            }
            peekedBytes += frameSize
        }
        // The peek position is reset and then moved past every tag seen, so it ends just after
        // them.
        input.peekPosition = 0
        input.advancePeekPosition(peekedBytes, false)
        return metadata
    }

    fun flushPending() {
        val useCase = value as CaptureUseCase
        // Taking and clearing the pending value happen under the same lock. A value is applied
        // only if it is non-null and differs from the current one.
        synchronized(useCase.pendingValue) {
            val andSet = useCase.pendingValue.getAndSet(null) as Int?
            if (!(andSet == null || andSet == useCase.currentValue())) {
                useCase.applyValue()
            }
        }
    }

    override fun clearSurface() {
        val videoRenderer = value as VideoRenderer
        // The counters are updated only when an output surface exists.
        if (videoRenderer.outputSurface != null) {
            videoRenderer.updateDroppedCounters(0, 1)
        }
    }

    override fun toString(): String {
        when (kind) {
            // Kind 6 prints the place with a fixed likelihood of 1.0; every other kind uses the
            // default text.
            6 -> {
                val myPlace = value as MyPlace?
                return "MyPlaceLikelihood{myPlace=" + myPlace + ", likelihood=1.0}"
            }
            else -> return super.toString()
        }
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getCipherWithFallback(): Any? {
        // Only providers installed under the two names are tried, in array order. The first one
        // that creates successfully is returned. A failure moves on to the next provider. Once all
        // have failed, or none is installed, create is called with null.
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL")
        val providers = ArrayList<Provider>()
        for (i in 0 until 2) {
            val provider = Security.getProvider(providerNames[i])
            if (provider != null) {
                providers.add(provider)
            }
        }
        val iterator = providers.iterator()
        var likelyException: Exception? = null
        while (true) {
            val hasNext = iterator.hasNext()
            val cipherProvider = value as CipherProvider
            if (!hasNext) {
                return cipherProvider.create(null)
            }
            val provider = iterator.next()
            try {
                return cipherProvider.create(provider)
            } catch (e: Exception) {
                if (likelyException == null) {
                    likelyException = e
                }
            }
        }
    }

}
