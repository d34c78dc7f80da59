/*
 * MultiCallback fills one numeric type and two untyped slots, target and payload, for a single
 * role picked by its constructor: camera repository, network monitor, pending database write ack,
 * cross-process file lock, pager insets listener, geocoder or HTTP callback, audio settings
 * resolver, capture and upload callbacks, among others. Most methods cast the slots straight to
 * what their role expects, so calling a method on an instance built for another role throws
 * ClassCastException. Only the two onFailure methods and onResponse branch on type. Callers must
 * pair each method with the constructor that prepared the slots it reads.
 */
package app.shared

import adsupport.AdRequestListener
import analytics.EventReceiver
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CaptureResult
import android.location.Address
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.work.impl.WorkDatabase_Impl
import app.util.AppUtils
import appcore.AppHandle
import audio.AudioSettingsBuilder
import audio.AudioSettingsDefaults
import bitmap.BitmapFileEncoder
import bitmap.BitmapResource
import builders.StringBuilders
import camera.CameraUnavailableException
import camera.InitializationException
import cameraimpl.AudioProfileInfo
import cameraimpl.CameraCaptureResult
import cameraimpl.CaptureFailure
import cameraimpl.CaptureTags
import cameraimpl.ProcessorRequest
import cameraimpl.RequestCallback
import cameras.CameraFactory
import camerautil.CaptureResultHolder
import app.places.ResourceHolder
import captureresult.CaptureResultImpl
import clock.ServerClock
import collection.PersistentSortedSet
import com.bumptech.glide.e_2
import com.facebook.appevents.m
import com.google.android.gms.ads.internal.util.client.zzo
import com.google.android.gms.internal.ads.zzapq
import com.google.android.gms.internal.ads.zzapv
import com.google.android.gms.internal.measurement.zzdw
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zzjq
import connectivity.BackgroundWatcher
import connectivity.ConnectivityReceiver
import connectivity.DefaultNetworkCallback
import connectivity.NetworkStatus
import database.DatabaseRepo
import db.DatabaseHandle
import db.HandleKey
import dbcore.AckWriteTask
import dbcore.PendingWrite
import dbcore.SyncTree
import dberror.DbError
import dblog.LogWrapper
import encoder.Encoder
import encoding.EncodeOptions
import encoding.FileEncoder
import engine.Resource
import futures.ResultCallback
import geo.GeocoderClient
import handlers.CompositeHandler
import insets.InsetsCompat
import insets.InsetsListener
import insets.WindowInsetsWrapper
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.IdentityHashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import lifecycle.AppLifecycleCallbacks
import listeners.StatusConsumer
import local.DocRef
import logging.Logger
import model.DocKey
import observers.ListenerHolder
import org.json.JSONException
import org.json.JSONObject
import realtime.DataSource
import realtime.RequestResultCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import session.EncoderSession
import socket.ConnectionHolder
import socket.WebSocketMessage
import supply.ValueSupplier
import sync.SyncState
import tasks.TaskRunnable
import text.Strings
import upload.UploadFragment
import uploadapi.UploadCallback
import video.AudioSpec
import video.VideoRecorder

// Multi-purpose callback.
// This callback takes up the role of numerous distinct callback classes;
// the constructor used sets [type], which selects the role where methods switch on it.
class MultiCallback : zzjq,
        Callback<String>,
        zzapq,
        ResultCallback,
        RequestCallback,
        InsetsListener,
        UploadCallback,
        ValueSupplier,
        FileEncoder,
        RequestResultCallback
{
    // Read only by onFailure(Call), onResponse (4 versus any other value) and onFailure(Throwable)
    // (20 versus any other value); every other method ignores it.
    @JvmField
    var type: Int = 0
    // Meaning depends on the constructor; for example it is the lock object for the camera
    // repository, a Rect for the insets listener and a Continuation or lambda for HTTP callbacks.
    @JvmField
    var target: Any? = null
    // Paired with target; some methods reassign it (build clears it, removeReferencesForId
    // replaces it, put creates it lazily).
    @JvmField
    var payload: Any? = null

    constructor(type: Int): super() {
        this.type = type
        // Type 9 gets two empty reference sets, one ordered by key for containsKey and one by
        // target for removeReferencesForId. Type 19 gets a byte buffer in target and a
        // DataOutputStream that writes into it. Type 14 leaves both slots null. Any other type
        // gets a plain lock object and an insertion-ordered map, the shape getCameras and init
        // expect.
        when (type) {
            9 -> {
                target = PersistentSortedSet(Collections.emptyList<Any>(), DocRef.BY_KEY)
                payload = PersistentSortedSet(Collections.emptyList<Any>(), DocRef.BY_TARGET)
            }
            14 -> {
            }
            19 -> {
                // 512 is only the starting capacity; the buffer grows as more bytes are written.
                val stream = ByteArrayOutputStream(512)
                target = stream
                payload = DataOutputStream(stream)
            }
            else -> {
                target = Any()
                payload = LinkedHashMap<Any?, Any?>()
                HashSet<Any>()
            }
        }
    }

    // The argument order is crossed: dst lands in payload and src in target.
    constructor(type: Int, dst: Any?, src: Any?) {
        this.type = type
        payload = dst
        target = src
    }

    constructor(app: AppHandle?) {
        type = 27

        HashSet<Any>()
        payload = app
        // A null app is logged and rejected with RuntimeException before any slot but payload is
        // set.
        if (app == null) {
            Log.e("FirebaseDatabase", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")
            Log.e("FirebaseDatabase", "ERROR: You must call FirebaseApp.initializeApp() before using Firebase Database.")
            Log.e("FirebaseDatabase", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")
            throw RuntimeException("You need to call FirebaseApp.initializeApp() before using Firebase Database.")
        }
        // The handle is checked before its context is taken, so a deleted app fails here rather
        // than later.
        app.checkNotDeleted()
        target = app.context
    }

    // Type 21: onCaptureCompleted stores results into the holder in target and attaches the tags
    // held in payload.
    constructor (that: ResourceHolder, ctx: Int, tags: CaptureTags) {
        type = 21
        target = that
        payload = tags
    }

    // Type 5: isEnabled reads the state's flag under the state's own lock.
    constructor (that: SyncState) {
        type = 5
        payload = that
        target = HashMap<Any,Any>()
    }

    // Type 11 network monitor: payload holds the StatusConsumer list that notifyListeners walks.
    constructor(that: Context) {
        type = 11
        payload = ArrayList<Any>()

        AppUtils.requireTrue(that != null, "Context must be non-null")

        target = that
        val connectivityManager = that.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val atomicBoolean = AtomicBoolean()
        val app = that.applicationContext as Application
        // The lifecycle callbacks and the background watcher share one AtomicBoolean, so both see
        // the same foreground or background flag.
        app.registerActivityLifecycleCallbacks(AppLifecycleCallbacks(this, atomicBoolean))
        app.registerComponentCallbacks(BackgroundWatcher(atomicBoolean))
        // On API 24 and above with a ConnectivityManager, the default network callback is used;
        // otherwise a broadcast receiver for connectivity changes is registered on the given
        // context.
        if (Build.VERSION.SDK_INT >= 24 && connectivityManager != null) {
            connectivityManager.registerDefaultNetworkCallback(DefaultNetworkCallback(this, 0))
        } else {
            that.registerReceiver(ConnectivityReceiver(this, 0), IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        }
    }

    constructor (that: Handler) {
        type = 1
        target = HashMap<Any,Any>()
        payload = that
    }

    constructor (that: FrameLayout, ctx: ProgressBar, view: RecyclerView) {
        type = 17
        target = that
        payload = ctx
    }

    constructor (that: CoordinatorLayout, ctx: LinearLayout, view: Toolbar) {
        type = 16
        target = ctx
        payload = view
    }

    // Type 22 keeps one Rect that onApplyInsets reuses as scratch space on every call.
    constructor (that: ViewPager) {
        type = 22
        payload = that
        target = Rect()
    }

    constructor (that: WorkDatabase_Impl) {
        type = 0
        target = that
        payload = DatabaseHelper(that, 3)
    }

    // Type 24 builder: target is the base handle and payload stays null until put adds an
    // override.
    constructor (that: DatabaseHandle) {
        type = 24
        target = that
    }

    // Generic form where the caller sets the type; acquire uses it with type 18 to hold the
    // channel and the lock.
    constructor (that: Any?, forward: Boolean, dst: Any?, type: Int) {
        this.type = type
        target = that
        payload = dst
    }

    // Type 28 sets itself as the connection's listener, so the connection's messages reach
    // onMessage and sendText can write through the same connection.
    constructor (that: DataSource, item: ConnectionHolder) {
        type = 28
        payload = that
        target = item
        item.listener = this
    }

    // Type 10 keeps the string array in target and the listener holder in payload.
    constructor (that: Array<String>, ctx: ListenerHolder) {
        type = 10
        payload = ctx
        type = 10
        target = that
    }

    companion object {
        /**
         * Opens the lock file and takes an exclusive lock on it; returns null if that fails.
         */
        @JvmStatic
        fun acquire(context: Context): MultiCallback? {
            // These are declared outside the try so the failure path can release whatever was
            // opened before the error.
            var channel: FileChannel? = null
            var lock: FileLock? = null
            var failure: Throwable? = null
            try {
                // The lock file sits in the app's private files directory; FileChannel.lock blocks
                // until the exclusive lock is granted.
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                lock = channel.lock()
                // Channel goes to target and lock to payload; releaseLock later releases the lock
                // and then closes the channel.
                return MultiCallback(channel, false, lock, 18)
            } catch (e: IOException) {
                failure = e
            } catch (e: Error) {
                failure = e
            } catch (e: OverlappingFileLockException) {
                failure = e
            }
            // Failure is not rethrown; the caller receives null and must go on without the lock.
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", failure)
            // Releasing and closing are each best effort; an IOException from either is ignored.
            if (lock != null) {
                try {
                    lock.release()
                } catch (ignored: IOException) {
                }
            }
            if (channel != null) {
                try {
                    channel.close()
                } catch (ignored: IOException) {
                }
            }
            return null
        }
    }

    /**
     * Shrinks the applied insets to the smallest ones reported by the pager's children.
     */
    override fun onApplyInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        val applied = InsetsCompat.onApplyWindowInsets(view, insets)
        // If the pager's own handling consumed the insets, children are not consulted.
        if (applied.impl.isConsumed()) {
            return applied
        }
        // The rect starts from the pager's insets so each side can only shrink.
        val rect = target as Rect
        rect.left = applied.insetLeft()
        rect.top = applied.insetTop()
        rect.right = applied.insetRight()
        rect.bottom = applied.insetBottom()
        val pager: ViewGroup = payload as ViewPager
        val childCount = pager.childCount
        for (i in 0 until childCount) {
            // Every child gets the same insets the pager produced, not the shrunk values. For
            // example, a pager top of 24 with children reporting 24 and 0 gives a final top of 0.
            val childInsets = InsetsCompat.dispatchApplyWindowInsets(pager.getChildAt(i), applied)
            rect.left = Math.min(childInsets.insetLeft(), rect.left)
            rect.top = Math.min(childInsets.insetTop(), rect.top)
            rect.right = Math.min(childInsets.insetRight(), rect.right)
            rect.bottom = Math.min(childInsets.insetBottom(), rect.bottom)
        }
        // The result keeps the pager's insets object but carries the smallest value found for each
        // side.
        return applied.replaceInsets(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * Handles the server's answer to a persisted write.
     */
    override fun onRequestResult(errorCode: String?, errorMessage: String?) {
        var error: DbError? = null
        // A null code means the server accepted the write; otherwise the code and message become a
        // DbError.
        if (errorCode != null) {
            error = DbError.fromCode(errorCode, errorMessage)
        }
        val write = target as PendingWrite
        val path = write.path
        val eventSrc = payload as DatabaseRepo

        if (error != null) {
            val code = error.code
            // Codes -1 and -25 are not logged as warnings; every other error is logged with the
            // write's path.
            if (code != -1 && code != /* overridden by a later set */ -25) {
                val err = StringBuilders.of("Persisted write", " at ")
                        .append(path.toString()).append(" failed: ")
                        .append(error.toString()).toString()
                (eventSrc.logger as LogWrapper).warn(err)
            }
        }

        val writePath = write.path
        // Code -25 skips the ack entirely. Any other outcome acks the write, reverting it when
        // there was an error; for example, code -1 is not logged but is still acked with revert
        // set.
        if (error == null || error.code != -25) {
            val succeeded = error == null
            val syncTree = eventSrc.syncTree as SyncTree
            val clock = eventSrc.serverClock as ServerClock
            val ackTask = AckWriteTask(syncTree, write.writeId, !succeeded, clock)
            val events = syncTree.persistence.runInTransaction(ackTask) as List<*>
            // When the ack produced events, transactions at the written path are rerun before the
            // events are posted.
            if (events.size > 0) {
                eventSrc.rerunTransactions(writePath)
            }
            eventSrc.postEvents(events)
        }
    }

    override fun onUploaded(publicUrl: String, internalId: String, deleteKey: String) {
        (target as UploadFragment).showResult(publicUrl)
    }

    /**
     * Forwards an intercepted measurement event; a remote failure is logged.
     */
    override fun c(
        origin: String?,
        name: String?,
        params: Bundle?,
        timestamp: Long) {
        // Target is the interceptor; a RemoteException from it is not rethrown, only logged when
        // the service is present.
        try {
            (this.target as zzdw).zza(origin, name, params, timestamp)
        } catch (e: RemoteException) {
            val service = (this.payload as AppMeasurementDynamiteService).b
            if (service != null) {
                val logger = service.k
                zzic.e(logger)
                logger.l.d("Event interceptor threw exception", e)
            }
        }
    }

    override fun getPriority(options: EncodeOptions): Int {
        // The same priority is returned for every option set.
        return 2
    }

    fun build(): DatabaseHandle {
        // Null payload means put was never called since the last build, so the current handle is
        // returned unchanged.
        if ((payload as IdentityHashMap<*, *>?) != null) {
            @Suppress("UNCHECKED_CAST")
            val pending = payload as IdentityHashMap<HandleKey, Any?>
            // Base entries are copied only where no override exists, so values from put win; for
            // example, base {a=1, b=2} with put(a, 9) builds {a=9, b=2}.
            for (entry in (target as DatabaseHandle).data.entries) {
                if (!pending.containsKey(entry.key)) {
                    pending.put(entry.key as HandleKey, entry.value)
                }
            }
            target = DatabaseHandle(pending)
            // Clearing payload lets the next put start a fresh override map on top of the new
            // handle.
            payload = null
        }
        return target as DatabaseHandle
    }

    override fun encode(data: Any, file: File, options: EncodeOptions): Boolean {
        val resource = data as Resource
        // The drawable's bitmap is wrapped with the pool from target, and the actual writing is
        // delegated to the encoder in payload.
        val bitmapResource = BitmapResource((resource.get() as BitmapDrawable).bitmap, target as BitmapPool)
        return (payload as BitmapFileEncoder).encode(bitmapResource, file, options)
    }

    /**
     * Resolves the audio settings from the media spec, falling back to the audio profile.
     */
    override fun get(): Any? {
        val spec = target as AudioSpec
        val source = e_2.p(spec)
        val format = e_2.q(spec)
        val profile = payload as AudioProfileInfo
        var channelCount = profile.channels
        val specChannelCount = spec.channelCount
        // A spec channel count of -1 means unspecified, so the profile's count is kept; any other
        // value overrides it. For example, a profile with 2 channels and a spec with 1 resolves to
        // 1.
        if (specChannelCount == -1) {
            Logger.debug("AudioSrcAdPrflRslvr", "Resolved AUDIO channel count from AudioProfile: $channelCount")
        } else {
            Logger.debug("AudioSrcAdPrflRslvr",
                    Strings.concat("Media spec AUDIO channel count overrides AudioProfile [AudioProfile channel count: ", channelCount,
                    ", Resolved Channel Count: ", specChannelCount, "]"))
            channelCount = specChannelCount
        }
        val range = spec.sampleRate
        val profileSampleRate = profile.sampleRate
        // The rate is picked by e_2.t from the spec's rate range, the resolved channel count, the
        // format and the profile's rate.
        val sampleRate = e_2.t(range, channelCount, format, profileSampleRate)
        Logger.debug("AudioSrcAdPrflRslvr",
                Strings.concat("Using resolved AUDIO sample rate or nearest supported from AudioProfile: ", sampleRate,
                "Hz. [AudioProfile sample rate: ", profileSampleRate, "Hz]"))
        val sampleRates = AudioSettingsDefaults.sampleRates
        val builder = AudioSettingsBuilder()
        // Every builder field is reset to -1 and then overwritten, so each of the four values
        // comes from the resolution above.
        builder.audioSource = -1
        builder.sampleRate = -1
        builder.channelCount = -1
        builder.audioFormat = -1
        builder.audioSource = source
        builder.audioFormat = format
        builder.channelCount = channelCount
        builder.sampleRate = sampleRate
        return builder.build()
    }

    fun containsKey(key: DocKey): Boolean {
        // Seeks the key-ordered set to the first reference at or after (key, 0); the key is
        // present only when that element carries the same key.
        val start = DocRef(key, 0)
        val iterator = (target as PersistentSortedSet).iteratorFrom(start)
        if (!(iterator.inner as Iterator<*>).hasNext()) {
            return false
        }
        return (iterator.next() as DocRef).key == key
    }

    fun getCameras(): LinkedHashSet<*> {
        // The copy is made under the repository lock, so callers get a snapshot that later init
        // calls do not change.
        synchronized(target!!) {
            return LinkedHashSet((payload as LinkedHashMap<*, *>).values)
        }
    }

    @Throws(InitializationException::class)
    fun init(factory: CameraFactory) {
        synchronized(target!!) {
            try {
                @Suppress("UNCHECKED_CAST")
                val cameras = payload as LinkedHashMap<String, Any?>
                // Copying the ids into a LinkedHashSet drops duplicates and keeps the factory's
                // order; a camera id already in the map is replaced.
                for (id in LinkedHashSet<String>(factory.cameraIds)) {
                    Logger.debug("CameraRepository", "Added camera: $id")
                    cameras.put(id, factory.getCamera(id))
                }
            } catch (e: CameraUnavailableException) {
                // Cameras added before the failure stay in the map; the error is rethrown as
                // InitializationException.
                throw InitializationException(e)
            }
        }
    }

    fun isConnected(): Boolean {
        val activeNetworkInfo = ((target as Context).getSystemService("connectivity") as ConnectivityManager)
                .activeNetworkInfo
        // No active network, or one that is not connected, counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    fun isEnabled(): Boolean {
        synchronized((payload as SyncState).lock) {
            return (payload as SyncState).enabled
        }
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        when (type) {
            // Type 4 (geocoder) reports a failure as an empty address list rather than an error.
            4 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(emptyList<Any>())
            }
            else -> {
                // Any other type resumes the suspended caller with the throwable.
                @Suppress("UNCHECKED_CAST")
                (target as Continuation<String>).resumeWith(Result.failure(t))
            }
        }
    }

    // Each message is wrapped in a TaskRunnable and handed to the data source's executor instead
    // of being handled in place.
    fun onMessage(message: WebSocketMessage) {
        (payload as DataSource).executor.execute(TaskRunnable(this, false, message, 25))
    }

    fun onAnalyticsMessage(replyTo: Int, message: Bundle) {
        val msg = String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", *arrayOf<Any>(replyTo, message))

        // 2 is Log.VERBOSE, so the message is logged only when verbose logging is on for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", msg, null)
        }

        val event = message.getString("name")
        // Messages without a name are dropped; missing params become an empty Bundle.
        if (event != null) {
            val params = message.getBundle("params") ?: Bundle()

            val logger: EventReceiver? =
                if ("clx" == params.getString("_o")) {
                    target as InternalEventReceiver?
                } else {
                    payload as CompositeHandler?
                }
            logger?.onEvent(params, event)
        }
    }

    override fun onCaptureBufferLost(request: ProcessorRequest, frameNumber: Long, outputConfigId: Int) {
    }

    override fun onCaptureCompleted(request: ProcessorRequest, result: CameraCaptureResult) {
        val captureResult = result as CaptureResultImpl
        // The result is validated before use, then wrapped with the tags from payload.
        captureResult.ensureValid()
        val holder = CaptureResultHolder(18, payload as CaptureTags, captureResult.captureResult as CaptureResult)
        val pending = target as ResourceHolder
        // The result is stored before complete is called so completion finds it set.
        pending.result = holder
        pending.complete()
    }

    override fun onCaptureFailed(request: ProcessorRequest, failure: CaptureFailure) {
        (target as ResourceHolder).fail()
    }

    // Progress, sequence and start notifications are not needed for this role and are ignored.
    override fun onCaptureProgressed(request: ProcessorRequest, result: CameraCaptureResult) {
    }

    override fun onCaptureSequenceAborted(sequenceId: Int) {
    }

    override fun onCaptureSequenceCompleted(sequenceId: Int, frameNumber: Long) {
    }

    override fun onCaptureStarted(request: ProcessorRequest, frameNumber: Long, timestamp: Long) {
    }

    override fun onFailure(e: Throwable?) {
        when (type) {
            // Type 20 only logs the failure of the release future.
            20 -> {
                Logger.debug("Recorder", "Error in ReadyToReleaseFuture: $e")
            }
            else -> {
                val f = target as UploadFragment
                // Any other type is an upload failure: progress is hidden and the file path and
                // message are logged.
                f.hideProgress()
                Log.e("Upload", "${(payload as File).absolutePath} - ${e?.message}")

                val ctx = f.context
                // The dialog is shown only while the fragment still has a context; a null error
                // message falls back to the upload_error string.
                if (ctx != null) {
                    val message = e?.message ?: ctx.getString(R.string.upload_error)
                    AlertDialog.Builder(ctx).setTitle(R.string.upload_start_error_title).setMessage(message).setNegativeButton(android.R.string.ok, null)
                        .show()
                }
            }
        }
    }

    override fun onSuccess(result: Any?) {
        val encoder = result as Encoder?
        Logger.debug("Recorder", "VideoEncoder can be released: $encoder")
        // A null encoder means there is nothing to release, and the recorder is left untouched.
        if (encoder != null) {
            val recorder = payload as VideoRecorder
            val future: Future<*>? = recorder.sourceTimeoutFuture
            // cancel returns true only when the timeout task had not yet run; only then, and only
            // if this encoder is still the recorder's video encoder, is the source-stopped notice
            // sent.
            if (future != null && future.cancel(/*mayInterruptIfRunning=*/false)) {
                val videoEncoder = recorder.videoEncoder
                if (videoEncoder != null && videoEncoder === encoder) {
                    VideoRecorder.notifyEncoderSourceStopped(videoEncoder)
                }
            }
            // The session is handed to the recorder for release, the surface is cleared and a
            // reset is requested.
            recorder.encoderSessionToRelease = target as EncoderSession
            recorder.setLatestSurface(null)
            recorder.requestReset(false)
        }
    }

    fun notifyListeners(reachable: Boolean) {
        // The list is locked while it is walked; each listener gets REACHABLE or UNREACHABLE.
        synchronized(payload as ArrayList<*>) {
            @Suppress("UNCHECKED_CAST")
            for (listener in payload as ArrayList<StatusConsumer>) {
                listener.accept(if (reachable) NetworkStatus.REACHABLE else NetworkStatus.UNREACHABLE)
            }
        }
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        when (type) {
            4 -> {
                val body = response.body()
                // An unsuccessful response or a null body invokes no callback at all for the
                // geocoder.
                if (response.raw().isSuccessful && body != null) {
                    val parser = (payload as GeocoderClient).parser
                    val list = ArrayList<Address>()
                    try {
                        // Each entry of "results" becomes one Address in the default locale;
                        // fields missing from the JSON stay unset.
                        val jsonArray = JSONObject(body).getJSONArray("results")
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val locale = Locale.getDefault()
                            val address = Address(locale)
                            if (jsonObject.has("address_components")) {
                                val components = jsonObject.getJSONObject("address_components")
                                if (components.has("name")) {
                                    val name = components.getString("name")
                                    @Suppress("UNCHECKED_CAST")
                                    val excludedNames = parser.excludedNames as Array<String>?
                                    if (excludedNames == null || !excludedNames.contains(name)) {
                                        address.featureName = name
                                    }
                                }
                                if (components.has("postcode")) {
                                    address.postalCode = components.getString("postcode")
                                }
                                if (components.has("country")) {
                                    address.countryName = components.getString("country")
                                }
                                if (components.has("street")) {
                                    address.thoroughfare = components.getString("street")
                                }
                                if (components.has("subdistrict")) {
                                    address.subLocality = components.getString("subdistrict")
                                }
                                if (components.has("district")) {
                                    address.locality = components.getString("district")
                                }
                                // The mapping is not one to one by name: city fills subAdminArea
                                // and district fills locality. For example, components
                                // {"city":"X"} give an Address whose subAdminArea is X.
                                if (components.has("city")) {
                                    address.subAdminArea = components.getString("city")
                                }
                                if (components.has("state")) {
                                    address.adminArea = components.getString("state")
                                }
                            }
                            if (jsonObject.has("geometry")) {
                                val geometry = jsonObject.getJSONObject("geometry")
                                if (geometry.has("location")) {
                                    val location = geometry.getJSONObject("location")
                                    if (location.has("lat")) {
                                        address.latitude = location.getDouble("lat")
                                    }
                                    if (location.has("lng")) {
                                        address.longitude = location.getDouble("lng")
                                    }
                                }
                            }
                            list.add(address)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    @Suppress("UNCHECKED_CAST")
                    (target as (Any?) -> Unit).invoke(list)
                }
            }
            else -> {
                val raw = response.raw()
                val code: Int = raw.code
                @Suppress("UNCHECKED_CAST")
                (payload as (Any?) -> Unit).invoke(code)
                val body = response.body()
                val successful = raw.isSuccessful
                @Suppress("UNCHECKED_CAST")
                val continuation = target as Continuation<String>
                // A successful response with a body resumes with the body; anything else resumes
                // with an Exception.
                if (successful && body != null) {
                    continuation.resumeWith(Result.success(body))
                } else {
                    val errorBody = response.errorBody()
                    val text = errorBody?.string()
                    // For example, a 404 with error body "nf" yields the message
                    // "responseCode=404, nf".
                    val message = "responseCode=" + raw.code + ", " + text
                    val e = Exception(message)
                    continuation.resumeWith(Result.failure(e))
                }
            }
        }
    }

    fun onForeground() {
        m.d(1, "AndroidConnectivityMonitor", "App has entered the foreground.")
        // Entering the foreground only ever reports REACHABLE; when offline, nothing is sent.
        if (isConnected()) {
            notifyListeners(true)
        }
    }

    fun releaseLock() {
        // If releasing the lock throws, the channel is not closed and the error is only logged.
        try {
            (payload as FileLock).release()
            (target as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    /**
     * Removes all references with the given target id from both sets and returns their keys.
     */
    fun removeReferencesForId(targetId: Int): PersistentSortedSet {
        val emptyKey = DocKey.empty()
        val start = DocRef(emptyKey, targetId)
        // Seeks the target-ordered set to the first reference for this target id, starting from
        // the empty key.
        val iterator = (this.payload as PersistentSortedSet).iteratorFrom(start)
        var keys = DocKey.EMPTY_KEY_SET
        while ((iterator.inner as Iterator<*>).hasNext()) {
            val ref = iterator.next() as DocRef
            // References are grouped by target id, so the walk stops at the first one with another
            // id.
            if (ref.targetId != targetId) {
                break
            }
            keys = keys.insert(ref.key)
            // Each reference is removed from both sets, which keeps them holding the same
            // references; each removal yields a new set that is stored back in the slot.
            target = (target as PersistentSortedSet).remove(ref)
            this.payload = (this.payload as PersistentSortedSet).remove(ref)
        }
        return keys
    }

    fun sendText(text: String) {
        val connection = target as ConnectionHolder
        // Writes are serialized on the connection, so concurrent sends cannot interleave.
        synchronized(connection) {
            connection.send(1.toByte(), text.toByteArray(ConnectionHolder.CHARSET))
        }
    }

    fun put(key: HandleKey, value: Any?) {
        if ((payload as IdentityHashMap<*, *>?) == null) {
            // Created lazily with room for one entry; build clears it again after merging.
            payload = IdentityHashMap<HandleKey, Any?>(1)
        }
        // Keys are compared by identity, so two equal but distinct keys remain separate entries.
        @Suppress("UNCHECKED_CAST")
        (payload as IdentityHashMap<HandleKey, Any?>).put(key, value)
    }

    override fun zza(error: zzapv) {
        val s = error.toString()
        // The failed URL comes from target and is logged with the error text; then the listener in
        // payload is told with null.
        zzo.g("Failed to load URL: " + (target as String?) + "\n" + s)
        (payload as AdRequestListener).zzc(null)
    }
}
