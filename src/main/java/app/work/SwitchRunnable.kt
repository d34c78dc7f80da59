/*
 * Packs many unrelated deferred actions into one Runnable. The integer kind picks a branch in
 * run(), which casts target and payload to the types that branch expects, so a kind paired with
 * the wrong arguments fails with ClassCastException. The branches cover camera parameter changes,
 * media delivery to camera listeners, socket message handling, network callback removal,
 * continuation resumption, list updates, billing result delivery and first-open setup of a
 * SingularInstance. Kind 4 turns the object into the worker of a TaskQueue: run() calls
 * drainQueue, which drives the queue's state and keeps the task being run in payload, and toString
 * reports either.
 */
package app.work

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.os.Build
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.View
import com.google.android.gms.internal.play_billing.zze
import com.otaliastudios.cameraview.CameraView
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import app.calls.CapturedVideo
import app.calls.ThrowingContinuation
import app.camera.effects.FilterEffect
import app.camera.engine.CameraController
import app.camera.frame.PreviewFrame
import app.camera.gestures.TouchAction
import app.camera.options.FlashOption
import app.camera.options.HdrOption
import app.camera.options.ImageFormatOption
import app.camera.options.WhiteBalanceOption
import app.camera.state.CameraMode
import app.camera.threads.CameraThread
import app.camera.ui.CapabilitiesEvent
import app.camera.ui.ComponentHolder
import app.camera.ui.PhotoSaveHandler
import app.capture.PictureResultStub
import app.common.ApiEvent
import app.common.BitmapTask
import app.common.DeviceInfo
import app.common.EventDispatcher
import app.common.IdentifierCache
import app.common.IdentifierStore
import app.common.LifecycleTracker
import app.common.SingularInstance
import app.concurrency.LimitedDispatcher
import app.connectivity.NetworkHolder
import app.coroutines.CoroutineExceptions
import app.coroutines.PendingContinuation
import app.dispatch.CameraCapabilities
import app.dispatch.CameraLog
import app.camera.recording.DispatchHolder
import app.dispatch.VideoResultStub
import app.dispatchers.HandlerDispatcher
import app.drawer.ListHolder
import app.errors.WebSocketException
import app.events.EventHub
import app.executor.TaskQueue
import app.frames.WebSocketTask
import app.glide.GlideTask
import app.lists.ListDiff
import app.logging.WorkLogger
import app.network.NetworkStateCallback
import app.network.NetworkStateReceiver
import app.photo.filters.SettingsStore
import app.picture.CapturedPicture
import app.retrofit.VideoEncoder
import app.scheduling.DelayedScheduler
import app.shared.ClientHolder
import app.shared.UserHolder
import app.shared.WorkItem
import app.tasks.TaskRunnable
import app.text.TaskText
import app.websocket.ClientTask
import app.websocket.WebSocketClient

class SwitchRunnable : Runnable {
    /**
     * Chooses the branch run() takes and is fixed by the constructor. Any value without its own
     * branch falls to the HDR branch.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable because kinds 4 and 7 overwrite it with the task currently being run. drainQueue
     * clears it after each task, and toString relies on that to tell a busy worker from an idle
     * one.
     */
    @JvmField
    var payload: Any?

    @JvmField
    val target: Any?

    constructor(kind: Int, payload: Any?, target: Any?) {
        this.kind = kind
        this.payload = payload
        this.target = target
    }

    /**
     * Worker form for a TaskQueue. Payload stays null until drainQueue polls a task into it.
     */
    constructor(queue: TaskQueue) {
        this.kind = 4
        this.target = queue
        this.payload = null
    }

    /**
     * Event delivery form. Payload is a fresh UserHolder that the kind 8 branch polls for its
     * pending post.
     */
    constructor(eventHub: EventHub) {
        this.kind = 8
        this.target = eventHub
        this.payload = UserHolder(16)
    }

    /**
     * Only the holder and point are kept, for the focus-marker branch.
     */
    constructor(holder: DispatchHolder, point: PointF, action: TouchAction) {
        this.kind = 23
        this.target = holder
        this.payload = point
    }

    constructor(target: Any?, flag: Boolean, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    // Runs queued tasks until the queue is empty, keeping the queue marked as running meanwhile.
    fun drainQueue() {
        // Ensures the RUNNING transition and the runCount increment happen once per drain, on the
        // first pass through the lock.
        var started = false
        var interrupted = false
        try {
            while (true) {
                // The queue's own monitor guards state, runCount and polling, while each task runs
                // outside the lock.
                synchronized((this.target as TaskQueue).queue) {
                    if (!started) {
                        val queue = this.target as TaskQueue
                        // State 4 (RUNNING) means another worker is already draining this queue,
                        // so this one leaves without taking a task.
                        if (queue.state == 4) {
                            return
                        }
                        queue.runCount = queue.runCount + 1L
                        queue.state = 4
                        started = true
                    }
                    // Each pass takes one task. An empty queue sets the state to IDLE (1) inside
                    // the same lock and ends the drain.
                    this.payload = (this.target as TaskQueue).queue.poll() as Runnable?
                    if (this.payload == null) {
                        (this.target as TaskQueue).state = 1
                        return
                    }
                }
                // Clears the thread's interrupt status before each task, so one task's interrupt
                // does not carry into the next, while remembering that an interrupt happened.
                interrupted = interrupted or Thread.interrupted()
                try {
                    (this.payload as Runnable).run()
                } catch (e: RuntimeException) {
                    // A RuntimeException is logged and draining moves on to the next task. An
                    // Error escapes to run(), which resets the state.
                    TaskQueue.LOGGER.log(Level.SEVERE, "Exception while executing runnable " + (this.payload as Runnable?), e)
                } finally {
                    // Clearing payload lets toString show the queue state rather than a finished
                    // task.
                    this.payload = null
                }
            }
        } finally {
            // Restores the interrupt status gathered across all tasks once draining stops, whether
            // it ended normally or by an Error.
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }

    /**
     * Performs the single action chosen by kind and returns; no branch falls through into another.
     */
    override fun run() {
        when (this.kind) {
            28 -> {
                val controller = this.target as CameraController
                val parameters = controller.camera.parameters
                // Parameters are written back only when applyWhiteBalance reports true, so an
                // unchanged setting causes no parameter update on the camera.
                if (controller.applyWhiteBalance(parameters, this.payload as WhiteBalanceOption)) {
                    controller.camera.parameters = parameters
                }
                return
            }
            27 -> {
                val controller = this.target as CameraController
                val parameters = controller.camera.parameters
                // As with white balance, the parameters are written back only on a true result
                // from applyFlash.
                if (controller.applyFlash(parameters, this.payload as FlashOption)) {
                    controller.camera.parameters = parameters
                }
                return
            }
            // Clears the WebSocketTask's pendingTask before running the client task carried in
            // payload.
            26 -> {
                (this.target as WebSocketTask).pendingTask = null
                (this.payload as ClientTask).run()
                return
            }
            25 -> {
                // An EOFException cause is logged without the throwable, and any other error is
                // logged with it. Both paths then close the connection.
                val error: Throwable = this.payload as WebSocketException
                val cause = error.cause
                val holder = this.target as ClientHolder
                if (cause != null && error.cause is EOFException) {
                    (holder.client as WebSocketClient).logger.debug(null, "WebSocket reached EOF.")
                } else {
                    (holder.client as WebSocketClient).logger.debug(error, "WebSocket error.")
                }
                WebSocketClient.closeConnection(holder.client as WebSocketClient)
                return
            }
            24 -> {
                val client = (this.target as ClientHolder).client as WebSocketClient
                // Messages that arrive after the client is closed are dropped without resetting
                // the timeout.
                if (!client.closed) {
                    client.resetTimeout()
                    val reader = client.frameReader
                    val message = this.payload as String
                    // With a frameReader present, the message is appended as it is. Only without
                    // one is it checked for a frame count.
                    if (reader != null) {
                        client.appendFrame(message)
                    } else {
                        // A short positive number announces the frame count; anything else is a single frame.
                        var pending: String? = null
                        var counted = false
                        // Examples: "12" calls handleFrameCount(12) and appends nothing. "0" or
                        // "-3" parse but are consumed with no count and no frame. "hello" or
                        // "1234567" (seven characters) call handleFrameCount(1) and are appended.
                        if (message.length <= 6) {
                            try {
                                val parseInt = Integer.parseInt(message)
                                if (parseInt > 0) {
                                    client.handleFrameCount(parseInt)
                                }
                                counted = true
                            } catch (e: NumberFormatException) {
                            }
                        }
                        if (!counted) {
                            client.handleFrameCount(1)
                            pending = message
                        }
                        if (pending != null) {
                            client.appendFrame(pending)
                        }
                    }
                }
                return
            }
            23 -> {
                val holder = this.target as DispatchHolder
                val layout = (holder.cameraView as CameraView).A
                val points = arrayOf(this.payload as PointF)
                val view = layout.markers.get(1) as View?
                if (view != null) {
                    view.clearAnimation()
                    val point = points[0]
                    // Centers the marker on the touch point: a 100-px-wide view at x=300 gets
                    // translationX 250. The result is truncated to a whole pixel.
                    val x = (point.x - view.width / 2).toInt().toFloat()
                    val y = (point.y - view.height / 2).toInt().toFloat()
                    view.translationX = x
                    view.translationY = y
                }
                val cameraView = holder.cameraView as CameraView
                for (listener in cameraView.t as CopyOnWriteArrayList<PhotoSaveHandler>) {
                    // listeners take no action for this event
                }
                return
            }
            22 -> {
                val stub = this.payload as VideoResultStub
                val video = CapturedVideo(stub)
                for (listener in ((this.target as DispatchHolder).cameraView as CameraView).t as CopyOnWriteArrayList<PhotoSaveHandler>) {
                    // A result without a file throws at the first listener, so no listener
                    // receives the video.
                    val file = video.file as File?
                    if (file == null) {
                        throw RuntimeException("File is only available when takeVideo(File) is used.")
                    }
                    listener.onMediaReady(CameraMode.Video, file)
                }
                return
            }
            21 -> {
                val stub = this.payload as PictureResultStub
                val picture = CapturedPicture(stub)
                for (listener in ((this.target as DispatchHolder).cameraView as CameraView).t as CopyOnWriteArrayList<PhotoSaveHandler>) {
                    val fragment = listener.fragment
                    // Mirroring is used only when key_flip_horizontal is on and no filter is
                    // active. In that case the picture is decoded to a bitmap on the
                    // FallbackCameraThread instead of being written directly.
                    if ((fragment.getSettings() as SettingsStore).prefs.getBoolean("key_flip_horizontal", false)) {
                        val cameraState = fragment.cameraState
                        if (cameraState.filter.current() == FilterEffect.NONE) {
                            val callback = ComponentHolder(listener)
                            val format = picture.format as ImageFormatOption
                            // JPEG always decodes. DNG decodes only on SDK 24 or later. Any other
                            // format, or DNG below 24, throws UnsupportedOperationException and
                            // stops delivery to the remaining listeners.
                            if (format == ImageFormatOption.JPEG) {
                                val options = BitmapFactory.Options()
                                val handler = Handler()
                                val data = picture.data as ByteArray
                                val rotation = picture.rotation
                                val task = BitmapTask(data, options, rotation, handler, callback)
                                CameraThread.get("FallbackCameraThread").post(task)
                                continue
                            }
                            if (format != ImageFormatOption.DNG || Build.VERSION.SDK_INT < 24) {
                                throw UnsupportedOperationException("PictureResult.toBitmap() does not support this picture format: " + format)
                            }
                            val options = BitmapFactory.Options()
                            val handler = Handler()
                            val data = picture.data as ByteArray
                            val rotation = picture.rotation
                            val task = BitmapTask(data, options, rotation, handler, callback)
                            CameraThread.get("FallbackCameraThread").post(task)
                            continue
                        }
                    }
                    // Without mirroring, the raw bytes are written to a new temp file on the
                    // FallbackCameraThread, with a callback wrapping this listener.
                    val file = File.createTempFile("img_", ".jpg")
                    val callback = ComponentHolder(listener)
                    val handler = Handler()
                    val data = picture.data as ByteArray
                    val task = TaskRunnable(data, file, handler, callback, 15, false)
                    CameraThread.get("FallbackCameraThread").post(task)
                }
                return
            }
            20 -> {
                for (listener in ((this.target as DispatchHolder).cameraView as CameraView).t as CopyOnWriteArrayList<PhotoSaveHandler>) {
                    val options = this.payload as CameraCapabilities
                    // HDR and flash count as supported only when ON is among their supported
                    // values, while white balance counts when any value is supported.
                    val hdrSupported = Collections.unmodifiableSet(options.supportedHdr).contains(HdrOption.ON)
                    val whiteBalances = Collections.unmodifiableSet(options.supportedWhiteBalance)
                    val whiteBalanceSupported = !whiteBalances.isEmpty()
                    val flashSupported = Collections.unmodifiableSet(options.supportedFlash).contains(FlashOption.ON)
                    // One identical CapabilitiesEvent is posted per registered listener, so with
                    // no listeners nothing is posted.
                    EventHub.getDefault().post(CapabilitiesEvent(hdrSupported, whiteBalanceSupported, flashSupported))
                }
                return
            }
            19 -> {
                val holder = this.target as DispatchHolder
                val logger = holder.logger as CameraLog
                val frame = this.payload as PreviewFrame
                logger.log(0, "dispatchFrame: executing. Passing", frame.timestamp(), "to processors.")
                // No processor type remains: a registered processor fails the cast, a null entry is reported as a crash.
                for (processor in (holder.cameraView as CameraView).u) {
                    if (processor != null) {
                        throw ClassCastException()
                    }
                    try {
                        throw NullPointerException()
                    } catch (e: Exception) {
                        (holder.logger as CameraLog).log(2, "Frame processor crashed:", e)
                    }
                }
                frame.release()
                return
            }
            18 -> {
                // Reads its callback from a BitmapTask target and reports through that callback's
                // delegate.
                val callback = (this.target as BitmapTask).callback as ComponentHolder
                val source = this.payload as Bitmap?
                val bitmap: Bitmap?
                if (source != null) {
                    val matrix = Matrix()
                    // preScale(-1, 1) mirrors left to right, and createBitmap with filtering on
                    // returns a new bitmap of the source's size.
                    matrix.preScale(-1.0f, 1.0f)
                    bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                } else {
                    bitmap = null
                }
                // A null source yields no file, and onMediaReady is still called, with null.
                var file: File? = null
                if (bitmap != null) {
                    file = File.createTempFile("img_", ".jpg")
                    // Written as JPEG at quality 100, and use closes the stream even if compress
                    // throws.
                    FileOutputStream(file).use { stream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    }
                }
                callback.delegate.onMediaReady(CameraMode.Photo, file)
                return
            }
            17 -> {
                val callback = (this.target as TaskRunnable).callback as ComponentHolder
                // Passes the saved file, or null, straight to the listener wrapped by the
                // TaskRunnable's callback.
                callback.delegate.onMediaReady(CameraMode.Photo, this.payload as File?)
                return
            }
            16 -> {
                // Rethrows on the running thread, using payload as the message and target as the
                // cause.
                throw RuntimeException(this.payload as String?, this.target as Throwable?)
            }
            15 -> {
                val logger = WorkLogger.get()
                val tag = DelayedScheduler.TAG
                val item = this.payload as WorkItem
                // Logs the work id before handing the item to the scheduler.
                logger.debug(tag, "Scheduling work " + item.id)
                (this.target as DelayedScheduler).scheduler.schedule(item)
                return
            }
            14 -> {
                (this.target as NetworkHolder).context.unregisterReceiver(this.payload as NetworkStateReceiver)
                return
            }
            13 -> {
                (this.target as NetworkHolder).connectivityManager.unregisterNetworkCallback(this.payload as NetworkStateCallback)
                return
            }
            12 -> {
                val task = this.target as GlideTask
                if (task.preventNetwork) {
                    // Once set, any network access on this thread kills the process. The policy is
                    // not reset after the task, so it stays on the thread.
                    StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build())
                }
                try {
                    (this.payload as Runnable).run()
                } catch (throwable: Throwable) {
                    // Every Throwable from the task is swallowed. It is logged only when the
                    // GlideExecutor tag is loggable at ERROR (6).
                    if (Log.isLoggable("GlideExecutor", 6)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", throwable)
                    }
                }
                return
            }
            11 -> {
                val task = this.target as com.google.firebase.storage.r_2
                val first = TaskText.stateText(task.o)
                val second = TaskText.detailText(task.p)
                val app = task.k.c.a
                // The app is checked before the encoder is started with its context and the two
                // texts.
                app.checkNotDeleted()
                (this.payload as VideoEncoder).start(app.context, first, second)
                return
            }
            10 -> {
                val holder = this.target as ListHolder
                val differ = holder.differ as androidx.recyclerview.widget.g_2
                // The new list is applied only when holder.generation equals the value read from
                // the differ; otherwise nothing changes. The previous list is read first, so it
                // can be passed along with the commit callback.
                if (differ.g == holder.generation) {
                    val previousList = differ.f
                    differ.e = holder.newList as List<Any?>
                    differ.f = Collections.unmodifiableList(differ.e)
                    (this.payload as ListDiff).dispatchTo(differ.a)
                    differ.a(previousList, holder.commitCallback as Runnable?)
                }
                return
            }
            9 -> {
                (this.payload as ThrowingContinuation).intercepted().resumeWith(Result.failure(this.target as Exception))
                return
            }
            8 -> {
                val pendingPost = (this.payload as UserHolder).poll()
                if (pendingPost == null) {
                    throw IllegalStateException("No pending post available")
                }
                (this.target as EventHub).invokeSubscriber(pendingPost)
                return
            }
            7 -> {
                // Runs at most 16 tasks in a row before handing the worker back to the dispatcher.
                var count = 0
                var limited: LimitedDispatcher
                // Trace: after a task runs and a next one is fetched, count goes up by one. After
                // the 16th fetch the loop ends with that task left in payload, and re-dispatching
                // this worker runs it later. A null from nextTask ends the worker at any point.
                do {
                    try {
                        (this.payload as Runnable).run()
                    } catch (e: Throwable) {
                        // A failing task goes to the coroutine exception handler and does not stop
                        // the loop.
                        CoroutineExceptions.handle(EmptyCoroutineContext, e)
                    }
                    limited = this.target as LimitedDispatcher
                    val runnable = limited.nextTask()
                    if (runnable == null) {
                        return
                    }
                    this.payload = runnable
                } while (++count < 16)
                limited.baseDispatcher.dispatch(limited, this)
                return
            }
            6 -> {
                (this.target as SingularInstance).handle(this.payload as ApiEvent)
                return
            }
            5 -> {
                val instance = this.payload as SingularInstance
                val owner = this.target as SingularInstance
                // Setup runs only while owner is uninitialized. Because initialized is set last, a
                // failure in the second block leaves it false, and a later run of this kind
                // repeats the whole setup.
                if (!owner.initialized) {
                    val application = owner.application
                    // Setup failures are ignored; the instance then stays uninitialized.
                    try {
                        var firstOpen = false
                        // Example: on the first run the flag is missing, so it is stored as true
                        // and firstInstall becomes true. Every later run finds the flag and sets
                        // firstInstall to false.
                        if (!application.getSharedPreferences("singular-first-install", 0)
                                .getBoolean("wasOpenedAfterInstall", false)) {
                            val editor = application.getSharedPreferences("singular-first-install", 0).edit()
                            editor.putBoolean("wasOpenedAfterInstall", true)
                            editor.commit()
                            firstOpen = true
                        }
                        instance.firstInstall = firstOpen
                    } catch (e: Throwable) {
                        return
                    }
                    val instanceApplication = instance.application
                    try {
                        val customUserId = owner.config.customUserId
                        // A configured custom user id is saved in owner's preferences and copied
                        // into owner's existing deviceInfo, if there is one.
                        if (customUserId != null) {
                            val editor = owner.getPrefs().edit()
                            editor.putString("custom_user_id", customUserId)
                            editor.commit()
                            val deviceInfo = owner.deviceInfo
                            if (deviceInfo != null) {
                                deviceInfo.customUserId = customUserId
                            }
                        }
                        val config = owner.config
                        val limitDataSharing = config.limitDataSharing
                        // Fresh DeviceInfo is built from the instance's application and the
                        // config's limitDataSharing flag.
                        instance.deviceInfo = DeviceInfo(instanceApplication, limitDataSharing)
                        IdentifierStore.getInstance().refresh()
                        val cache = IdentifierCache.getInstance()
                        // resolve is called twice. A null second result clears cached, while
                        // current keeps the first result.
                        cache.current = cache.resolve(IdentifierStore.getInstance(), instanceApplication)
                        val cache1 = IdentifierCache.getInstance()
                        if (cache1.resolve(IdentifierStore.getInstance(), instanceApplication) == null) {
                            cache1.cached = null
                        }
                        // The lifecycle tracker is attached to owner's application before start is
                        // called on it.
                        LifecycleTracker.getInstance().attach(application)
                        LifecycleTracker.getInstance().start()
                        instance.dispatcher = EventDispatcher(instance)
                        owner.initialized = true
                    } catch (e: Throwable) {
                    }
                }
                return
            }
            4 -> {
                try {
                    this.drainQueue()
                    return
                } catch (e: Error) {
                    // An Error from a task resets the queue to IDLE (1) under its lock before
                    // being rethrown, so the queue is not left in RUNNING (4).
                    synchronized((this.target as TaskQueue).queue) {
                        (this.target as TaskQueue).state = 1
                    }
                    throw e
                }
            }
            3 -> {
                (this.payload as PendingContinuation).resumeOn(this.target as HandlerDispatcher, Unit)
                return
            }
            2 -> {
                val connection = this.payload as BillingConnection
                // Kinds 1 and 2 both report the shared ERROR_RESULT. They differ in the second
                // code passed to logFailure and in how the result reaches the target.
                val result = BillingClientConstants.ERROR_RESULT
                connection.logFailure(24, 13, result)
                (this.target as com.revenuecat.purchases.google.usecase.b).a(result, null)
                return
            }
            1 -> {
                val connection = this.payload as BillingConnection
                val result = BillingClientConstants.ERROR_RESULT
                connection.logFailure(24, 3, result)
                (this.target as ResultCallback).deliver(result)
                return
            }
            0 -> {
                val connection = this.payload as BillingConnection
                val result = this.target as BillingOutcome
                // Without a listener, the outcome is only logged and never delivered.
                if (connection.broadcastManager.listener as PurchasesListener? != null) {
                    (connection.broadcastManager.listener as PurchasesListener).onPurchasesUpdated(result, null)
                } else {
                    zze.zzl("BillingClient", "No valid listener is set in BroadcastManager")
                }
                return
            }
            else -> {
                // Every kind without its own branch lands here and is treated as an HDR change,
                // writing parameters back only on a true result.
                val controller = this.target as CameraController
                val parameters = controller.camera.parameters
                if (controller.applyHdr(parameters, this.payload as HdrOption)) {
                    controller.camera.parameters = parameters
                }
                return
            }
        }
    }

    override fun toString(): String {
        when (this.kind) {
            4 -> {
                // A worker holding a task in payload reports that task. Otherwise it names the
                // queue state, and an unknown state code prints "null".
                val runnable = this.payload as Runnable?
                if (runnable != null) {
                    val stringBuilder = StringBuilder()
                    stringBuilder.append("SequentialExecutorWorker{running=")
                    stringBuilder.append(runnable)
                    stringBuilder.append("}")
                    return stringBuilder.toString()
                }
                val stringBuilder = StringBuilder()
                stringBuilder.append("SequentialExecutorWorker{state=")
                stringBuilder.append(
                    when ((this.target as TaskQueue).state) {
                        2 -> "QUEUING"
                        4 -> "RUNNING"
                        3 -> "QUEUED"
                        1 -> "IDLE"
                        else -> "null"
                    }
                )
                stringBuilder.append("}")
                return stringBuilder.toString()
            }
            else -> {
                // Kinds other than 4 use the default text.
                return super.toString()
            }
        }
    }
}
