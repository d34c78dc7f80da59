package app.retrofit

// Moved aside from MultiCallbackAdapter.kt: the library-internal kinds of this merged callback (camera, subtitles, install referrer, Play services, Glide, recorder) and the migration callbacks (kind 25), whose classes are not built yet. This file stays out of the build
// (build/left-out.txt); a member goes back into the class once its classes build.

import accessibility.ViewCommand
import android.content.ContentResolver
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.util.Range
import android.util.Rational
import android.view.View
import androidx.camera.view.PreviewView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import app.activity.result.ListenerRegistry
import app.dialogs.SurfaceHandoff
import app.dialogs.SurfaceRequestListener
import app.social.tasks.TaskCompletionHandler
import app.ui.SocialLoginDialog
import appinstance.AppHandle
import audio.AudioRequest
import cache.DataOrigin
import callbacks.PreviewCallback
import calls.CompletionForwarder
import calls.RetryHost
import calls.RetryTrigger
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.zabz
import com.google.firebase.auth.FirebaseAuth
import compat.Contexts
import coroutines.CoroutineLauncher
import coroutines.Schedulers
import credentials.SocialCredential
import cues.CueBuilder
import cues.SubtitleCue
import dispatch.Dispatcher
import events.State
import events.StateChangeTask
import events.StateListener
import events.Trigger
import frames.ContinuationFrame
import futures.ResultCallback
import intrinsics.SuspendState
import java.io.File
import java.lang.reflect.Type
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import listeners.StatusListener
import loaders.FetcherFactory
import loaders.Loader
import loaders.LoaderFactory
import loaders.LoaderRegistry
import loaders.UriLoader
import logging.Logger
import media.ByteReader
import media.Checks
import media.CueSink
import media.MediaUtil
import migration.CopyResultTask
import migration.FileCopyEvent
import migration.MigrationProgress
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel
import preview.StreamStateWatcher
import preview.SurfaceRenderer
import preview.TextureRenderer
import queries.QueryBlock
import recorder.AudioInput
import recorder.AudioSettingsBuilder
import recorder.AudioSettingsValues
import safety.ExceptionGuard
import settings.SettingItem
import settings.SwitchCallback
import statemachine.StateMachine
import subtitle.ParseOptions
import subtitle.ParsedCues
import subtitle.SubtitleParser
import subtitle.TimedCueGroup
import subtitleutil.SubtitleParsing
import tasks.PendingAction
import threading.Threads
import transition.DefaultTransition
import transition.NoOpTransition
import transition.Transition
import transition.TransitionFactory
import values.ValueSupplier
import views.VisibilityCallback
import webvtt.CueParser
import webvtt.CueSettings
class MultiCallbackAdapter : CallTransformer, ViewCommand, ValueSupplier, com.facebook.p_2, InstallReferrerStateListener, zabz, LoaderFactory,
    FetcherFactory, SwitchCallback, StatusListener, SurfaceRequestListener, ResultCallback, StateListener, TransitionFactory,
    SubtitleParser, RetryTrigger {
    /**
     * Kind 24 gets the ByteReader that parse reads from. Every other kind gets a map as target.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            24 -> target = ByteReader()
            else -> {
                target = HashMap<Any, Any>()
                HashMap<Any, Any>()
            }
        }
    }

    /**
     * Target stays null here. forSource relies on that and creates its DefaultTransition on first
     * use.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(client: InstallReferrerClient, callback: com.facebook.b) {
        kind = 5
        target = client
    }

    constructor(host: RetryHost, retryEventBus: ListenerRegistry) {
        kind = 26
        target = host
    }

    /**
     * Arrays shorter than 262144 bytes make require throw IllegalArgumentException.
     */
    constructor(values: ByteArray) {
        kind = 22
        target = values
        require(values.size >= 262144)
    }

    /**
     * ByteBuffer.wrap shares the array rather than copying it. The limit caps what readShort can
     * reach. For 10 bytes with limit 6, remaining is 6.
     */
    constructor(bytes: ByteArray, limit: Int) {
        kind = 13
        target = (ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN) as Buffer).limit(limit) as ByteBuffer
    }


    fun applyFlag(z: Boolean) {
        val item = target as SettingItem
        val listener = item.listener
        listener.onChanged(item.key, z)
    }

    override fun onSurfaceRequested(request: SurfaceHandoff) {
        // Requests can arrive on any thread. This one re-posts itself to the view's main executor,
        // so everything below runs on the main thread.
        if (!Threads.isMainThread()) {
            Contexts.getMainExecutor(((target as PreviewView).context)).execute(PendingAction(28, this, request))
        } else {
            Logger.debug("PreviewView", "Surface requested by Preview.")
            val camera = request.camera
            (target as PreviewView).k = camera.info()
            with(((target as PreviewView).j)) {
                val rect: Rect = camera.control().sensorRect()
                Rational(rect.width(), rect.height())
                // Written under that object's monitor, so readers synchronizing on it see the
                // whole Rect.
                synchronized(this) { cropRect = rect }
            }
            request.setInfoListener(
                Contexts.getMainExecutor(
                    ((target as PreviewView).context)
                ), PreviewCallback(this, camera, request, 28)
            )
            val previewView = target as PreviewView
            val currentRenderer = previewView.c
            val renderMode = previewView.b_3
            val host = target as PreviewView
            // Replace the renderer unless a surface renderer can be reused
            if (currentRenderer !is SurfaceRenderer || PreviewView.b(
                    request,
                    renderMode
                )
            ) host.c =
                if (PreviewView.b(
                        request,
                        host.b_3
                    )
                ) TextureRenderer(host, host.f).also { it.surfaceAttached = false }
                    .also { it.pendingRelease = AtomicReference() } else SurfaceRenderer(
                    host,
                    host.f
                )
            // Built after the renderer swap, so the watcher gets the renderer that will serve this
            // request.
            val owner = target as PreviewView
            val watcher = StreamStateWatcher(
                camera.info(),
                owner.h,
                owner.c
            )
            (target as PreviewView).i.set(watcher)
            // Registered on the main executor, so camera state changes reach the watcher on the
            // main thread.
            camera.cameraState().addObserver(
                Contexts.getMainExecutor(
                    ((target as PreviewView).context)
                ), watcher
            )
            val attachedView = target as PreviewView
            // Attached last, once the watcher is stored and observing, so the renderer's callback
            // has a watcher to report to.
            attachedView.c.attach(request, PreviewCallback(this, watcher, camera, 29))
            val parentView = target as PreviewView
            // The child view is added only once, and later surface requests reuse it.
            if (parentView.indexOfChild(parentView.d) == -1) (target as PreviewView).addView((target as PreviewView).d)
        }
    }

    override fun parseToCues(
        index: Int,
        data: ByteArray,
        length: Int
    ): ParsedCues {
        return SubtitleParsing.parseAll(this, data, length)
    }

    override fun perform(view: View): Boolean {
        return when (kind) {
            3 -> {
                // Targets the item after the one shown by view. Nothing moves unless the pager's t
                // is set, yet this branch still reports true.
                val currentItem: Int = (view as ViewPager2).currentItem + 1
                val viewPager2 = (target as com.google.firebase.messaging.r_2).f as ViewPager2
                if (viewPager2.t) {
                    viewPager2.b(currentItem)
                }
                true
            }
            else -> {
                val drawerLayout = target as DrawerLayout
                val z: Boolean
                // Reports true only when it actually closes the drawer: n(view) must hold and
                // i(view) must not be 2.
                if (DrawerLayout.n(view) && drawerLayout.i(view) != 2) {
                    z = true
                    drawerLayout.c(view, true)
                } else {
                    z = false
                }
                z
            }
        }

    }

    override fun d() {
        Log.d("UserLogIn", "Facebook login cancelled")
    }

    override fun forSource(origin: DataOrigin): Transition {
        // Memory-cache results get no transition. Every other source shares the one
        // DefaultTransition cached in target.
        return if (origin == DataOrigin.MEMORY_CACHE) {
            NoOpTransition.instance
        } else {
            if (target == null) target = DefaultTransition()
            target as DefaultTransition
        }
    }

    override fun f(bundle: Bundle?) {
        val client = target as com.google.android.gms.common.api.internal.a_2
        // m is changed only while holding o, and the finally releases o even if m(client) throws.
        client.o.lock()
        try {
            client.m = ConnectionResult.g
            com.google.android.gms.common.api.internal.a_2.m(client)
        } finally {
            client.o.unlock()
        }
    }

    override fun g(error: com.facebook.r_2) {
        Log.e("UserLogIn", "Facebook login error", error)
    }

    override fun get(): Any {
        val request = target as AudioRequest
        val source: Int = com.bumptech.glide.e_2.p(request)
        val format: Int = com.bumptech.glide.e_2.q(request)

        var channelCount: Int = request.channelCount
        // A channel count of -1 means none was given, so mono is used.
        if (channelCount == -1) {
            Logger.debug("DefAudioResolver", "Using fallback AUDIO channel count: 1")
            channelCount = 1
        } else {
            Logger.debug(
                "DefAudioResolver",
                "Using supplied AUDIO channel count: $channelCount"
            )
        }

        val fallbackRange: Range<*> = AudioRequest.ANY_RANGE
        val sampleRateRange = request.sampleRateRange
        val sampleRate: Int
        // The sample rate is resolved only when the requested range differs from ANY_RANGE, using
        // the range's upper bound.
        if (fallbackRange == sampleRateRange) {
            Logger.debug("DefAudioResolver", "Using fallback AUDIO sample rate: 44100Hz")
            sampleRate = 44100
        } else {
            sampleRate = com.bumptech.glide.e_2.t(
                sampleRateRange,
                channelCount, format,
                sampleRateRange.upper as Int
            )
            Logger.debug(
                "DefAudioResolver",
                "Using AUDIO sample rate resolved from AudioSpec: ${sampleRate}Hz"
            )
        }

        val options: List<*> = AudioSettingsValues.options
        val builder = AudioSettingsBuilder()
        builder.source = -1
        builder.sampleRate = -1
        builder.channelCount = -1
        builder.format = -1
        builder.source = source
        builder.format = format
        builder.channelCount = channelCount
        builder.sampleRate = sampleRate

        return builder.build()
    }

    override fun responseType(): Type {
        return target as Type
    }

    override fun build(registry: LoaderRegistry): Loader {
        return UriLoader(this)
    }

    override fun j(result: com.facebook.login.A_2) {
        val loginFragment = target as SocialLoginDialog
        loginFragment.showProgress(true)
        val token = result.a
        val credential = SocialCredential(token.g_4)
        val provider = AppHandle.getInstance("social")
        FirebaseAuth.getInstance(provider).g(credential)
            .addOnCompleteListener(TaskCompletionHandler(loginFragment, credential, provider, 10))
    }

    override fun parse(
        data: ByteArray,
        offset: Int,
        length: Int,
        options: ParseOptions,
        output: CueSink
    ) {
        val reader = target as ByteReader
        // The limit is set to offset + length so reading stops at the end of this sample. For
        // offset 100 and length 50, reading runs from 100 up to 150.
        reader.reset(offset + length, data)
        reader.setPosition(offset)
        val cues = ArrayList<SubtitleCue>()
        // Each top-level box starts with a 4-byte size and a 4-byte type. A short header fails the
        // check instead of reading past the limit.
        while (reader.bytesLeft() > 0) {
            Checks.check(
                "Incomplete Mp4Webvtt Top Level box header found.",
                reader.bytesLeft() >= 8
            )
            // The size includes the 8 header bytes, hence the -8 for the body.
            val boxSize: Int = reader.readInt()
            // Cue box
            if (reader.readInt() == 1987343459) {
                // The child boxes must exactly fill the body. A header cut short fails the check.
                var remaining: Int = boxSize - 8
                var text: CharSequence? = null
                var builder: CueBuilder? = null
                while (remaining > 0) {
                    Checks.check(
                        "Incomplete vtt cue box header found.",
                        remaining >= 8
                    )
                    val childSize: Int = reader.readInt()
                    val childType: Int = reader.readInt()
                    remaining -= 8
                    // The payload is decoded and skipped for every child type, so the position
                    // always lands on the next child. A childSize of 20 gives 12 payload bytes.
                    val payloadLength: Int = childSize - 8
                    val bytes = reader.data
                    val position = reader.position
                    val version = MediaUtil.version
                    val payload = String(bytes, position, payloadLength, StandardCharsets.UTF_8)
                    reader.skip(payloadLength)
                    remaining -= payloadLength
                    // Settings box
                    if (childType == 1937011815) {
                        val settings = CueSettings()
                        CueParser.parseSettings(payload, settings)
                        builder = settings.toBuilder()
                        // When a cue has several boxes of one type, a later settings box replaces
                        // the builder and a later payload box replaces the text.
                        continue
                    }
                    // Payload box
                    if (childType == 1885436268) {
                        text = CueParser.parseText(null, payload.trim { it <= ' ' }, Collections.emptyList())
                    }
                }
                // A cue with no payload box gets empty text, and one with no settings box gets
                // default settings.
                if (text == null) {
                    text = ""
                }
                val cue: SubtitleCue
                if (builder != null) {
                    builder.text = text
                    cue = builder.build()
                } else {
                    val pattern: Pattern = CueParser.pattern
                    val settings = CueSettings()
                    settings.text = text
                    cue = settings.toBuilder().build()
                }
                cues.add(cue)
            } else {
                reader.skip(boxSize - 8)
            }
        }
        // One group is emitted per call, holding every cue found, even when the list is empty.
        output.accept(TimedCueGroup(cues, -9223372036854775807L, -9223372036854775807L))
    }

    override fun onStateChanged(machine: StateMachine, trigger: Trigger, from: State, to: State) {
        // Only the new state is handed on, and it is handled by the dispatcher, not on the
        // caller's thread.
        val task: StateChangeTask = StateChangeTask(this, machine, to)
        (target as Dispatcher).post(task)
    }

    fun runQuery(query: String, frame: ContinuationFrame): Any? {
        // COROUTINE_SUSPENDED is returned unchanged so the caller suspends. Any other result is
        // dropped and Unit is returned.
        val result: Any? = CoroutineLauncher.runOn(Schedulers.background, QueryBlock(this, query, null), frame)
        if (result === SuspendState.COROUTINE_SUSPENDED) {
            return result
        }
        return Unit
    }

    fun appendParameter(name: String, value: String?) {
        // Null or empty values add nothing.
        if (TextUtils.isEmpty(value)) {
            return
        }
        val builder = target as StringBuilder
        // The builder must not be empty, or this index throws. Starting from "a?", adding x=1 then
        // y=2 gives "a?x=1&y=2".
        val charAt: Char = builder[builder.length - 1]
        val sb: StringBuilder = builder
        val parameter =
            (if (charAt == '?') "" else "&") + name + "=" + value
        sb.append(parameter)
    }

    override fun adapt(call: HttpCall): Any {
        // Returns at once. The forwarder completes the future when the enqueued call finishes.
        val future: CallFuture = CallFuture(call)
        call.enqueue(CompletionForwarder(future))
        return future
    }

    override fun onFailure(th: Throwable) {
        Logger.debug(
            "Recorder",
            String.format(
                "An error occurred while attempting to release audio source: 0x%x",
                (target as AudioInput).hashCode()
            )
        )
    }

    override fun onInstallReferrerServiceDisconnected() {
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        if (ExceptionGuard.isObjectDisabled(this)) {
            return
        }
        val client = target as InstallReferrerClient
        try {
            // Codes 0 (OK) and 2 (FEATURE_NOT_SUPPORTED) mark the referrer as updated. Other codes
            // leave the preferences untouched but still end the connection.
            if (responseCode != 0) {
                if (responseCode == 2) {
                    com.facebook.x_2.a()
                        .getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                        .edit().putBoolean("is_referrer_updated", true).apply()
                }
            } else {
                val referrerDetails: ReferrerDetails
                try {
                    referrerDetails = client.installReferrer
                } catch (_: RemoteException) {
                    // On RemoteException this returns without marking the referrer updated and
                    // without ending the connection.
                    return
                }
                val referrerUrl: String? = referrerDetails.installReferrer
                // The referrer is stored only if it passes o for "fb" or "facebook". The updated
                // flag is set either way.
                if (referrerUrl != null && (kotlin.text.v_2.o(
                        referrerUrl,
                        "fb",
                        false
                    ) || kotlin.text.v_2.o(
                        referrerUrl,
                        "facebook",
                        false
                    ))
                ) {
                    val appEventsValue: String? = com.facebook.appevents.k_2.c
                    com.facebook.x_2.a()
                        .getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                        .edit().putString("install_referrer", referrerUrl).apply()
                }
                com.facebook.x_2.a()
                    .getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                    .edit().putBoolean("is_referrer_updated", true).apply()
            }
            try {
                // Failures here are swallowed so they never reach ExceptionGuard.
                client.endConnection()
            } catch (_: Exception) {
            }
        } catch (e: Throwable) {
            ExceptionGuard.handleThrowable(this, e)
        }
    }

    override fun onSuccess(result: Any?) {
        Logger.debug(
            "Recorder",
            String.format(
                "Released audio source successfully: 0x%x",
                (target as AudioInput).hashCode()
            )
        )
    }

    override fun onCleared(machine: StateMachine) {
    }

    fun readShort(offset: Int): Short {
        val buffer = target as ByteBuffer
        // Returns -1 when remaining minus offset is under 2. With limit 6 and position 0, offset 4
        // reads bytes 4-5 but offset 5 gives -1.
        return if (buffer.remaining() - offset >= 2) buffer.getShort(offset) else -1
    }

    override fun createFetcher(uri: Uri): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.a_2(
            target as ContentResolver,
            uri, 1
        )
    }

    override fun reset() {}

    fun dismiss(view: View) {
        // Only an attached view is hidden, but the callback is always told 0.
        if (view.parent != null) {
            view.visibility = View.GONE
        }
        (target as VisibilityCallback).onVisibilityChanged(0)
    }

    override fun retry() {
        (target as RetryHost).retryRequested.post(true)
    }

    fun onMigrateFileCopyFailure(file: File) {
        Log.i(
            ScopedStorageMigrationViewModel::class.java.name,
            "onMigrateFileCopyFailure() ${file.absolutePath}"
        )
        (target as ScopedStorageMigrationViewModel).postEvent(FileCopyEvent())
    }

    fun onMigrateFileCopyStarted(file: File, z: Boolean) {
        Log.i(
            ScopedStorageMigrationViewModel::class.java.name,
            "onMigrateFileCopyStarted() ${file.absolutePath} $z"
        )
        (target as ScopedStorageMigrationViewModel).postEvent(FileCopyEvent())
    }

    /**
     * n alternates between calls. The first call reports onConnectionSuspended, and the next
     * forwards to c and clears m and l.
     */
    override fun w(cause: Int, flag: Boolean) {
        val client = target as com.google.android.gms.common.api.internal.a_2
        client.o.lock()
        try {
            if (!client.n) {
                client.n = true
                client.f.onConnectionSuspended(cause)
            } else {
                client.n = false
                client.c.w(cause, flag)
                client.m = null
                client.l = null
            }
        } finally {
            client.o.unlock()
        }
    }

    override fun x(result: ConnectionResult) {
        val client = target as com.google.android.gms.common.api.internal.a_2
        client.o.lock()
        try {
            // The result is stored and m(client) runs under the same lock, so both see the same
            // state.
            client.m = result
            com.google.android.gms.common.api.internal.a_2.m(client)
        } finally {
            client.o.unlock()
        }
    }

    fun onMigrateFileCopySuccess(file: File, migrated: Uri, mimeType: String) {
        Log.i(
            ScopedStorageMigrationViewModel::class.java.name,
            "onMigrateFileCopySuccess() ${file.absolutePath} $migrated mimeType:$mimeType"
        )
        val event = FileCopyEvent()
        with(target as ScopedStorageMigrationViewModel) {
            postEvent(event)
            // Launched in the view model's scope on the background scheduler, after the event is
            // posted.
            CoroutineLauncher.launch(
                androidx.lifecycle.U_2.g(this),
                Schedulers.background,
                null,
                CopyResultTask(this, file, migrated, mimeType, null),
                2
            )
        }
    }

    fun onMigrationProgress(progress: Int, total: Int) {
        Log.i(
            ScopedStorageMigrationViewModel::class.java.name,
            "onMigrationProgress() $progress / $total"
        )
        (target as ScopedStorageMigrationViewModel).postEvent(MigrationProgress(progress, total))
    }
