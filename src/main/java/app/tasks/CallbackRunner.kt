/*
 * Runs one of many unrelated pieces of work as a Runnable, chosen by the integer kind stored with
 * the target object. run() casts target to the type that branch expects, so a kind paired with the
 * wrong target fails with ClassCastException. The secondary constructors fix the kind for their
 * argument types. Longer branches delegate to private helpers that tear down an ad container,
 * flush buffered events to an uploader, drain a serial executor's queue, or collect invalidated
 * table ids under a read lock before notifying observers. Kinds can chain: the teardown of kind 7
 * posts a new kind-4 runner for each web view it destroys.
 */
package app.tasks

import adruntime.AdRuntime
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.TextureView
import com.adcolony.sdk.AdColonyAdViewActivity
import com.adcolony.sdk.AdColonyInterstitialActivity
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.measurement.internal.zzbn
import com.google.android.gms.measurement.internal.zzhj
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zzju
import com.google.android.gms.measurement.internal.zznp
import com.google.android.gms.measurement.internal.zzoi
import com.google.android.gms.measurement.internal.zzou
import com.google.android.gms.measurement.internal.zzpf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.auth.FirebaseAuth
import db.ResetCause
import errors.ErrorFactory
import executors.HandlerCallback
import executors.SerialQueueExecutor
import extraction.ExtractorHandle
import futures.PendingFuture
import geometry.AspectRatioValue
import holders.ControllerHolder
import invalidation.TableChangeTracker
import java.io.IOException
import logging.Log2
import measurement.ConfigStore
import measurement.EventDatabase
import measurement.MetadataStore
import measurement.UploadAlarm
import media.MediaLoader
import observers.CallbackSlot
import org.json.JSONException
import app.camera.PreviewBase
import preview.SurfaceReleaseCallback
import preview.TexturePreview
import query.SimpleQuery
import reporting.ReportContext
import screens.ListScreen
import screens.ScreenController
import screens.ScreenTransition
import sheet.StateSettler
import state.Phase
import state.StateMachine
import upload.EventUploader
import util.Utilities

// One runnable class shared by several callbacks; kind selects which one runs.
class CallbackRunner(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * Fixes kind 13, whose branch calls G() on the alarm's scheduler.
     */
    constructor(c1: UploadAlarm, z: Boolean) : this(c1, 13)

    /**
     * Fixes kind 15, the branch that builds and wires the storage components of the zzou instance.
     */
    constructor(c1: zzou, zzpf: zzpf) : this(c1, 15)

    /**
     * Wraps a lambda as kind 3, whose branch only invokes it.
     */
    constructor(function: Function0<*>) : this(function, 3)

    /**
     * Tears down an AdContainer. It unregisters the container's message listeners from the shared
     * router and removes its child views. It then releases each web view and video view, or
     * schedules their release. Last, it clears every component map and marks the container
     * destroyed.
     */
    private fun clearAdView() {
        val s = target as AdContainer
        var i = 0
        // messageListenerTypes and messageListeners are parallel lists: entry i of the first is
        // the type key under which entry i of the second is registered.
        while (i < s.messageListeners.size) {
            val str = s.messageListenerTypes[i]
            val t0 = s.messageListeners[i]
            val m0 = AdRuntime.controller().obtainRouter()
            // The router's map is shared, so removal holds its monitor; a type with no registered
            // set is skipped by the safe call.
            synchronized(m0.listenersByType) {
                m0.listenersByType[str]?.remove(t0)
                i++
            }
        }
        // Both lists are cleared only after every pair has been removed, which keeps the indexes
        // aligned during the loop.
        s.messageListenerTypes.clear()
        s.messageListeners.clear()
        s.removeAllViews()
        val c1 = target as AdContainer
        c1.retainedView = null
        c1.retainedState = null
        // Camera fragments are left alone. Module web views are unregistered from the controller
        // and router by id. Any other web view is destroyed once, through a kind-4 runner posted
        // to the UI thread.
        for (jj in c1.webViews.values) {
            if (jj !is CameraFragment) {
                if (jj is ModuleWebView) {
                    val z0 = AdRuntime.controller()
                    z0.modules.remove(jj.getModuleId())
                    val a = z0.router
                    a.removeModule(jj.getAdcModuleId())
                } else if (!jj.destroyScheduled) {
                    // The flag is set before posting, so a second teardown does not post the same
                    // web view again.
                    jj.destroyScheduled = true
                    UiThreadUtil.post(CallbackRunner(jj, 4))
                }
            }
        }
        // Each video view is stopped and flagged released before the map is cleared, so no
        // playback outlives the container.
        for (z in (target as AdContainer).videoViews.values) {
            z.stopPlayback()
            z.released = true
        }
        (target as AdContainer).videoViews.clear()
        (target as AdContainer).textComponents.clear()
        (target as AdContainer).webViews.clear()
        (target as AdContainer).buttonComponents.clear()
        (target as AdContainer).viewComponents.clear()
        (target as AdContainer).imageComponents.clear()
        (target as AdContainer).nativeComponents.clear()
        (target as AdContainer).destroyed = true
    }

    /**
     * Serializes the pending events with the report metadata and hands the string to the uploader,
     * all under the data object's monitor. Events are cleared after a successful upload and also
     * on IOException or JSONException, so a failed batch is not kept for retry. Nothing is sent
     * when the list is empty.
     */
    private fun flushQueue() {
        val c1 = target as JsonData
        synchronized(c1) {
            try {
                if ((c1.pendingEvents as ArrayList<*>).size > 0) {
                    val s: String = c1.serialize(c1.metadata as ReportContext, c1.pendingEvents as ArrayList<*>)
                    (c1.uploader as EventUploader).upload(s)
                    (c1.pendingEvents as ArrayList<*>).clear()
                }
            } catch (e: IOException) {
                (c1.pendingEvents as ArrayList<*>).clear()
            } catch (e2: JSONException) {
                (c1.pendingEvents as ArrayList<*>).clear()
            }
        }
    }

    /**
     * If an Error escapes drainQueue, this resets the executor state to 1 under the queue lock
     * before rethrowing, so a later call can start a new drain instead of finding state 4.
     */
    private fun drainQueueSafely() {
        try {
            drainQueue()
        } catch (error: Error) {
            synchronized((target as SerialQueueExecutor).queue) {
                (target as SerialQueueExecutor).state = 1
            }
            throw error
        }
    }

    /**
     * Collects invalidated table ids in a write transaction while holding the database's close
     * read lock. Then, outside that lock, it passes a non-empty set to every registered observer.
     */
    private fun notifyObservers() {
        val readLock = (target as TableChangeTracker).database.closeLock.readLock()
        readLock.lock()
        val invalidatedTableIds: Set<Int> = try {
            // Returns early, with the lock released by the finally block, when the tracker is not
            // ready, no refresh is pending, or a transaction is already open. compareAndSet clears
            // the pending flag, so concurrent calls run the query once.
            if (!(target as TableChangeTracker).isReady()) {
                return
            }
            if (!(target as TableChangeTracker).pendingRefresh.compareAndSet(true, false)) {
                return
            }
            if ((target as TableChangeTracker).database.openHelper().writableDatabase().inTransaction()) {
                return
            }
            val b1 = (target as TableChangeTracker).database.openHelper().writableDatabase()
            b1.beginTransaction()
            try {
                val ids = queryInvalidatedIds()
                b1.setTransactionSuccessful()
                ids
            } finally {
                b1.endTransaction()
            }
        } catch (ex: IllegalStateException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
            emptySet()
        } catch (ex2: SQLiteException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex2)
            emptySet()
        } finally {
            readLock.unlock()
        }
        if (!invalidatedTableIds.isEmpty()) {
            val c1 = target as TableChangeTracker
            // Observers are notified while holding the map's monitor, so registration changes wait
            // until delivery ends.
            synchronized(c1.observerMap) {
                c1.observerMap.forEach {
                    it.value.notifyTables(invalidatedTableIds)
                }
            }
        }
    }

    /**
     * Reads the first column of each log row flagged invalidated = 1. When any ids are found, it
     * runs the tracker's cleanup statement. Called inside the transaction opened by
     * notifyObservers, so the read and the cleanup commit together.
     */
    fun queryInvalidatedIds(): Set<Int> {
        val c1 = target as TableChangeTracker
        val invalidatedTableIds = buildSet {
            c1.database.query(SimpleQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 0), null).use { cursor ->
                while (cursor.moveToNext()) add(cursor.getInt(0))
            }
        }
        if (!invalidatedTableIds.isEmpty()) {
            checkNotNull((target as TableChangeTracker).cleanupStatement)
            val h = (target as TableChangeTracker).cleanupStatement
            requireNotNull(h)
            h.executeUpdate()
        }
        return invalidatedTableIds
    }

    /**
     * Runs queued runnables one at a time until the queue is empty. The first pass checks state
     * under the queue lock: 4 means another drain is active, so this call returns; otherwise it
     * increments runCount and claims state 4. An empty poll sets state back to 1 and returns. Each
     * task runs outside the lock, and a RuntimeException is logged while the loop continues.
     */
    fun drainQueue() {
        var z = false
        var z2 = false
        try {
            while (true) {
                val runnable: Runnable = synchronized((target as SerialQueueExecutor).queue) {
                    if (!z2) {
                        val c1 = target as SerialQueueExecutor
                        if (c1.state == 4) {
                            return
                        }
                        c1.runCount++
                        c1.state = 4
                        z2 = true
                    }
                    val polled = (target as SerialQueueExecutor).queue.poll() as Runnable?
                    if (polled == null) {
                        (target as SerialQueueExecutor).state = 1
                        return
                    }
                    polled
                }
                // Thread.interrupted() clears the flag so one task's interrupt does not reach the
                // next; z remembers any interrupt so the finally block restores it on exit.
                z = Thread.interrupted() or z
                try {
                    runnable.run()
                } catch (e: RuntimeException) {
                    Utilities.logException("SequentialExecutor", "Exception while executing runnable $runnable", e)
                }
            }
        } finally {
            if (z) {
                Thread.currentThread().interrupt()
            }
        }
    }

    override fun run() {
        when (kind) {
            0 -> {
                val z0 = AdRuntime.controller()
                // Waits up to 15000 ms for initialization; the options message is sent whether or
                // not the wait finished.
                z0.initWaiter.await(15000L)
                val finished = z0.initWaiter.finished
                val e1 = MessagePayload()
                Utilities.putObject(e1, "options", (target as OptionsHolder).options)
                ControllerMessage(1, e1, "Options.set_options").send()
            }
            // Destroys a banner view's session. It drops the id from the session map under that
            // map's lock, removes the container and notifies the controller. It then decrements
            // the listener controller's active count and releases the controller when the count
            // reaches zero.
            1 -> {
                val a = AdRuntime.context
                if (a is AdColonyAdViewActivity) a.e()
                val c_ = AdRuntime.controller().adSessions()
                val f1 = (target as BannerAdView).adSessionId
                synchronized(c_.lock) {
                    (c_.adViewsById as MutableMap<String, Any?>).remove(f1)
                }
                c_.removeContainer((target as BannerAdView).container)
                val e1 = MessagePayload()
                Utilities.putString(e1, "id", (target as BannerAdView).adSessionId)
                ControllerMessage(1, e1, "AdSession.on_ad_view_destroyed").send()
                (target as BannerAdView).destroyListener?.let {
                    val a1 = (it as ControllerHolder).controller as AdController
                    a1.activeAdViewCount--
                    if (a1.activeAdViewCount == 0) a1.releaseWhenIdle()
                }
            }
            2 -> {
                // The listener is called only when the current context is not the interstitial
                // activity.
                if (AdRuntime.context !is AdColonyInterstitialActivity) {
                    val c1 = target as AdSettings
                    c1.listener?.onAdEvent(c1)
                }
            }
            3 -> (target as Function0<*>).invoke()
            // Detaches the web view's clients, clears its cache and child views, and loads
            // about:blank; clearAdView posts this to the UI thread.
            4 -> {
                val c1 = target as AdWebView
                c1.setWebChromeClient(null)
                c1.setWebViewClient(BaseWebViewClient(c1, 1))
                c1.clearCache(true)
                c1.removeAllViews()
                c1.loadUrl("about:blank")
            }
            5 -> (target as ModuleWebView).removeJavascriptInterface("NativeLayer")
            6 -> {
                val c1 = target as AdViewListener
                c1.onRequestNotFilled(ZoneLookup.zoneFor(c1.zoneId))
                // The missing-context message is logged after the listener has already been told
                // the request was not filled.
                if (!AdRuntime.hasContext()) Log2.logMessage("RequestNotFilled called for AdView due to a missing context. ", 0, 0, true)
            }
            7 -> clearAdView()
            8 -> CameraFragment.handleDestroy(target as CameraFragment)
            9 -> (target as StateHolder).dispatch()
            10 -> flushQueue()
            11 -> {
                val e1 = MessagePayload()
                Utilities.putString(e1, "type", "open_hook")
                // Here target is the message text itself, sent with type open_hook.
                Utilities.putString(e1, "message", target as String)
                ControllerMessage(0, e1, "CustomMessage.controller_send").send()
            }
            // Sends a heartbeat and, when configured, schedules the next one after the
            // controller's interval, storing the task in pendingHeartbeat. When not configured, no
            // further heartbeat is scheduled.
            12 -> {
                ControllerMessage("AdColony.heartbeat", 1).send()
                val c1 = target as HeartbeatScheduler
                if (AdRuntime.isConfigured()) {
                    val a1 = HeartbeatTimer(AdRuntime.controller().heartbeatIntervalMs)
                    val y1 = HeartbeatTask(0, c1, a1)
                    c1.pendingHeartbeat = y1
                    UiThreadUtil.postDelayed(y1, a1.delayMillis())
                }
            }
            13 -> ((target as UploadAlarm).scheduler as zzou).G()
            14 -> {
                // Runs only when u1.b() is true. If u1.c() is true, it clears the cached referrer
                // and logs _cmpx with placeholder source and medium. Otherwise it parses the
                // cached referrer as a URI, copies its query parameters plus _cc into a bundle,
                // and logs _cmp under the URI path, or "app" when the path is null. Both paths end
                // by zeroing the referrer time.
                val u1 = (target as zzju).u
                val a = u1.a
                val l = a.l
                zzic.e(l)
                l.N()
                if (u1.b()) {
                    val c1 = u1.c()
                    val r = a.r
                    val j1 = a.j
                    if (c1) {
                        zzic.d(j1)
                        j1.cachedReferrer.b(null)
                        val bundle = Bundle()
                        bundle.putString("source", "(not set)")
                        bundle.putString("medium", "(not set)")
                        bundle.putString("_cis", "intent")
                        bundle.putLong("_cc", 1)
                        zzic.b(r)
                        r.p0("auto", "_cmpx", bundle)
                    } else {
                        zzic.d(j1)
                        val b = j1.cachedReferrer.a()
                        if (TextUtils.isEmpty(b)) {
                            val k1 = a.k
                            zzic.e(k1)
                            k1.j.c("Cache still valid but referrer not found")
                        } else {
                            zzic.d(j1)
                            // Referrer timestamp rounded down to the previous full hour
                            val cc = (j1.referrerTime.a() / 3600000L - 1L) * 3600000L
                            val parse = Uri.parse(b)
                            val bundle2 = Bundle()
                            val pair = Pair(parse.getPath(), bundle2)
                            for (str in parse.getQueryParameterNames()) {
                                bundle2.putString(str, parse.getQueryParameter(str))
                            }
                            (pair.second as Bundle).putLong("_cc", cc)
                            val str2 = pair.first
                            val str3 = if (str2 == null) "app" else str2
                            zzic.b(r)
                            r.p0(str3, "_cmp", pair.second as Bundle)
                        }
                        zzic.d(j1)
                        j1.cachedReferrer.b(null)
                    }
                    zzic.d(j1)
                    j1.referrerTime.b(0L)
                }
            }
            // Builds each storage component, calls S() on it and stores it in its field. It then
            // sets o to true, initializes the event database, prunes stale trigger URIs, seeds k.k
            // and calls G().
            15 -> {
                val c1 = target as zzou
                c1.zzl().N()
                c1.m = zzhj(c1)
                val g = EventDatabase(c1)
                g.S()
                c1.d = g
                val zzai1 = c1.T()
                val b1 = c1.b
                Preconditions.h(b1)
                zzai1.g = b1
                val zznp1 = zznp(c1)
                zznp1.S()
                c1.k = zznp1
                val w0 = MetadataStore(c1)
                w0.S()
                c1.h = w0
                val x = ConfigStore(c1)
                x.S()
                c1.j = x
                val zzoi1 = zzoi(c1)
                zzoi1.S()
                c1.g = zzoi1
                c1.f = UploadAlarm(c1)
                // A mismatch between t and u is reported through the logger, but startup
                // continues.
                if (c1.t != c1.u) c1.zzj().i.a(c1.t, c1.u, "Not all upload components initialized")
                c1.o = true
                c1.zzl().N()
                val d1 = c1.d
                zzou.l(d1)
                d1.initializeStorage()
                val d2 = c1.d
                zzou.l(d2)
                d2.N()
                d2.R()
                if (d2.isDatabaseAvailable()) {
                    val q0 = zzbn.q0
                    if ((q0.a(null) as Long) != 0L) {
                        // Removes rows whose timestamp differs from now by more than the q0 value
                        // in either direction. With now at 10,000 and q0 at 3,000, a row stamped
                        // 6,000 is deleted and one stamped 8,000 stays.
                        val delete = d2.openWritable().delete(
                            "trigger_uris",
                            "abs(timestamp_millis - ?) > cast(? as integer)",
                            arrayOf(System.currentTimeMillis().toString(), q0.a(null).toString())
                        )
                        if (delete > 0) d2.zzj().q.d("Deleted stale trigger uris. rowsDeleted", delete)
                    }
                }
                // Stores the current time only when the saved value is 0, so an existing value is
                // never overwritten.
                if (c1.k.k.a() == 0L) {
                    val k1 = c1.k.k
                    k1.b(System.currentTimeMillis())
                }
                c1.G()
            }
            // Detaches the frame listener and releases the input texture, then releases the
            // renderer. Each field is nulled, so a repeat run skips them.
            16 -> {
                val b1 = (target as SurfaceReleaseCallback).owner.preview
                b1.inputTexture?.let {
                    it.setOnFrameAvailableListener(null)
                    b1.inputTexture.release()
                    b1.inputTexture = null
                }
                b1.renderer?.let {
                    it.release()
                    b1.renderer = null
                }
            }
            // Does nothing until both input and output sizes are non-zero. It compares the two
            // aspect-ratio values and stretches one axis by their quotient. For example, an output
            // value of 1.5 against an input value of 1.2 gives scaleY = 1.25 with scaleX left at
            // 1.
            17 -> {
                val c1: PreviewBase = target as TexturePreview
                if (c1.inputHeight != 0 && c1.inputWidth != 0) {
                    if (c1.outputHeight != 0 && c1.outputWidth != 0) {
                        val a = AspectRatioValue.of(c1.outputWidth, c1.outputHeight)
                        val a1 = AspectRatioValue.of(c1.inputWidth, c1.inputHeight)
                        var scaleX = 1.0f
                        var scaleY = 1.0f
                        if (a.toFloat() >= a1.toFloat()) {
                            scaleY = a.toFloat() / a1.toFloat()
                        } else {
                            scaleX = a1.toFloat() / a.toFloat()
                        }
                        (c1.previewView as TextureView).scaleX = scaleX
                        (c1.previewView as TextureView).scaleY = scaleY
                        // Counts as cropping only when a scale exceeds 1.02, so a stretch of up to
                        // 2% is ignored.
                        c1.cropping = scaleX > 1.02f || scaleY > 1.02f
                        PreviewBase.LOG.log(1, "crop:", "applied scaleX=", scaleX)
                        PreviewBase.LOG.log(1, "crop:", "applied scaleY=", scaleY)
                    }
                }
            }
            18 -> (target as ScreenController).refresh()
            19 -> {
                val viewGroup = (target as ListScreen).listContainer
                viewGroup.focusableViewAvailable(viewGroup)
            }
            20 -> (target as ScreenTransition).finish()
            // Resets every sample buffer and releases its session with its events, then releases
            // the extractor handle once and detaches the holder's attached object.
            21 -> {
                val c1 = target as MediaLoader
                for (buffer in c1.sampleBuffers) {
                    buffer.reset(true)
                    buffer.session?.let {
                        it.release(buffer.sessionEvents)
                        buffer.session = null
                        buffer.sessionFormat = null
                    }
                }
                val o: StateHolder = c1.extractorHolder
                (o.releasable as ExtractorHandle?)?.let {
                    it.release()
                    o.releasable = null
                }
                o.attached = null
            }
            // Clears posted so the settler can be posted again. It keeps settling toward
            // targetState while settleStep() reports more work; otherwise, when N equals 2, it
            // applies targetState through J.
            22 -> {
                val c1 = target as StateSettler
                c1.posted = false
                val g1 = c1.behaviorRef as BottomSheetBehavior<*>
                val e = g1.O
                if (e != null && e.settleStep()) {
                    c1.settleTo(c1.targetState)
                } else if (g1.N == 2) {
                    g1.J(c1.targetState)
                }
            }
            23 -> {
                val c1 = target as StateHolder
                // getAndSet(null) lets only one caller take the runnable, so the handler callback
                // is removed at most once.
                if ((c1.attached as HandlerCallback).runnableRef.getAndSet(null) != null) {
                    (c1.handler as Handler).removeCallbacks(c1.attached as HandlerCallback)
                }
            }
            24 -> drainQueueSafely()
            25 -> (target as PendingFuture).cancel(true)
            26 -> {
                // Dropping listener and executor stops this slot from holding references to
                // either.
                val c1 = target as CallbackSlot
                c1.listener = null
                c1.executor = null
            }
            27 -> notifyObservers()
            28 -> {
                // Throws the error built from the iterator when the collection is non-empty; an
                // empty collection does nothing.
                val iterator = (target as FirebaseAuth).d.iterator()
                if (iterator.hasNext()) {
                    throw ErrorFactory.fromIterator(iterator)
                }
            }
            else -> {
                // Any other kind resets an active state machine to Phase.Initial with no reset
                // cause; an inactive one is left as is.
                val c1 = target as StateMachine
                if (c1.isActive()) c1.moveTo(Phase.Initial, ResetCause.NONE)
            }
        }
    }
}
