/*
 * Bundles many unrelated callback roles into one class, TypedDelegate, whose single untyped
 * delegate field holds whatever object the chosen role works on. Each constructor fixes kind and
 * fills delegate. Each method then casts delegate to the one type its role needs, so calling a
 * method on an instance built for another role fails with a ClassCastException. The roles cover
 * comment replies, API call results passed to a continuation, action bar home indicators,
 * cascading popup menus, caption descriptor parsing, stream-to-file encoding, auth token changes
 * and request header writing. Among the methods, only logTodayClick reads kind after construction.
 */
package app.dispatch2

// Moved aside from TypedDelegate.kt: the roles of this merged class that hold library internals or wait for other
// screens' classes. This file stays out of the build (build/left-out.txt); TypedDelegate.kt holds the journal's role.

import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import android.app.ActionBar
import android.content.Context
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.N_2
import androidx.lifecycle.ViewModel
import app.camera.engine.CameraController2
import app.camera.recording.CameraLogger
import app.camera.recording.CameraOptions
import app.dialogs.ActionBarToggleDelegate
import app.dialogs.ToolbarMenuHost
import app.dialogs.ViewModelOwnerActivity
import app.drawer.ToolbarDrawerDelegate
import app.events.EventDispatcher
import app.journal.PlacesFragment
import app.queue.TypedRunnable
import app.retrofit.ApiCall
import app.retrofit.ApiCallback
import app.retrofit.ApiResponse
import app.social.feed.CommentListener
import app.social.feed.PostDetailFragment
import app.social.feed.ReplyUserData2
import app.work.SwitchRunnable
import app.ui2.GalleryFragment
import audiocompat.AudioAttributesApi32
import auth.TokenChangeListener
import check.Assertions
import collect.ImmutableItems
import com.bumptech.glide.c_2
import com.bumptech.glide.load.data.l_2
import com.facebook.O_2
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.appevents.k_2
import com.google.android.gms.common.api.internal.zabe
import com.google.android.gms.common.internal.zaj
import com.google.android.gms.dynamic.DeferredLifecycleHelper
import com.google.android.gms.dynamic.LifecycleDelegate
import com.google.android.gms.dynamic.OnDelegateCreatedListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.o_2
import com.otaliastudios.cameraview.CameraView
import compat.ObjectHolder
import component.ComponentInstance
import component.ComponentSpec
import coroutine.CallContinuation
import db.RequestHeaders
import deferred.PendingDelegateAction
import encode.DataEncoder
import encode.EncodeOptions
import encoding.TextEncoding
import feed.BackPressCallbackImpl
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Field
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import loader.EncoderImpl
import loader.Loader
import loader.LoaderConfig
import loader.LoaderFactory
import loader.LoaderRegistry
import mediaformat.AudioAttributesHolder
import mediaformat.FormatBuilder
import mediaformat.MimeTypeUtil
import mediaformat.TrackFormat
import mediation.NativeAdMapper
import mediautil.ByteReader
import mediautil.DeviceInfo
import menu.CascadingPopup
import menu.MenuContainer
import menu.MenuEntry
import menu.PopupLevel
import mobi.cylerix.photoweather.features.social.model.PostComment
import org.json.JSONException
import org.json.JSONObject
import pool.BufferPool
import settings.SettingsData
import settings.SettingsTransform
import sync.ServerConnection
import timing.SettingsSource
import trace.PerfTrace
import transport.SocketHolder
import transport.StreamState
import v4.InstanceFactory
import views.MenuBinding
import whitelist.WhiteListSpan
import widget.MenuCallback
import widget.MenuHoverListener
import widget.ToolbarMenuClickListener

/**
 * Implements every role's listener interface at once. Which interface methods make sense depends
 * on what delegate holds, and the empty MediaView callbacks ignore it entirely.
 */
class TypedDelegate : ApiCallback, InstanceFactory, zaj, LoaderFactory, DataEncoder, CommentListener,
    ActionBarToggleDelegate, ToolbarMenuClickListener, SuccessContinuation<Any?, Any?>, TokenChangeListener,
    OnDelegateCreatedListener<LifecycleDelegate>, MenuHoverListener, MenuCallback, MediaViewListener {

    /**
     * Sets kind first, then creates a default delegate only for kinds 8, 9 and 16. Any other kind
     * leaves delegate null until a secondary constructor or the caller sets it. The chained
     * constructors assign delegate after this body runs.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            8 -> delegate = LoaderConfig(7)
            9 -> delegate = HashMap<Any?, Any?>()
            16 -> delegate = Handler(Looper.getMainLooper())
        }
    }

    constructor(context: Context) : this(4) {
        delegate = AnalyticsRegistry(context, false)
    }

    constructor(textView: TextView) : this(15) {
        delegate = Marker(textView)
    }

    constructor(loggerImpl: k_2) : this(5) {
        delegate = loggerImpl
    }

    /**
     * Does not chain to the kind constructor, so no default delegate is created even for kinds 8,
     * 9 or 16; the given object is stored as is.
     */
    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Stores the field under kind 28 and turns off Java access checks on it once, at construction.
     */
    constructor(field: Field) : this(28) {
        delegate = field
        field.isAccessible = true
    }

    /**
     * Builds the ViewModel lookup from the activity's store, default factory and creation extras;
     * createViewModel casts delegate to this type.
     */
    constructor(owner: ViewModelOwnerActivity) : this(3) {
        val vmStore = owner.viewModelStore
        val factory = owner.defaultViewModelProviderFactory
        val creationExtras = owner.defaultViewModelCreationExtras
        delegate = ToolbarDrawerDelegate(vmStore, factory, creationExtras)
    }

    /**
     * Starts from fixed content type, flags and usage values, then applies version-gated helpers:
     * one from SDK 29 and another from SDK 32, so a device at 32 or above gets both before build.
     */
    constructor(attributesHolder: AudioAttributesHolder) : this(26) {
        val builder = AudioAttributes.Builder()
            .setContentType(0)
            .setFlags(0)
            .setUsage(1)
        val i = DeviceInfo.sdkInt
        if (i >= 29) {
            o_2.j(builder)
        }
        if (i >= 32) {
            AudioAttributesApi32.applySpatialization(builder)
        }
        delegate = builder.build()
    }

    /** Selects which role this instance plays for [delegate]. */
    @JvmField
    var kind: Int = 0

    /**
     * Typed Any? so one field can serve every role; each method casts it to its own expected type
     * without checking first.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Passes the comment author's id and the repository's current user to the post screen's
     * bindPost.
     */
    override fun onCommentSelected(comment: PostComment) {
        var upId = comment.commentUserId
        val userManager = (delegate as PostDetailFragment).userManagerRepository
        (delegate as PostDetailFragment).bindPost(upId, userManager.currentUser)

    }

    /**
     * Turns the comment input into a reply to this comment. It keeps the typed text, replaces any
     * earlier mention with one for the new target, and records the target as activeOverlay. It
     * then colors the mention, moves the cursor to the end and asks for the soft keyboard.
     */
    override fun mentionUser(comment: PostComment) {
        val replyToCommentId = comment.id
        val replyToUserId = comment.commentUserId
        val replyToUserName = comment.userName
        // If the overlay branch finds no input text it yields null, so the elvis fallback runs;
        // with no input view there either, orEmpty gives an empty string.
        var prefix = (delegate as PostDetailFragment).activeOverlay
            ?.let { data ->
                val editable = ((delegate as PostDetailFragment).binding?.commentInput as EditText?)?.text
                // Drops the mention of the previous reply target and keeps the rest. The slice
                // starts at userName length + 1, which covers the '@', and trim removes the space.
                // For example, "@ann hello" with name "ann" slices from index 4 to " hello" and
                // keeps "hello". With no active overlay, or when the input no longer starts with the
                // mention, the whole trimmed input is kept.
                editable?.let { e ->
                    if (e.startsWith("@" + data.userName)) e.subSequence(data.userName.length + 1, e.length).toString().trim()
                    else e.toString().trim()
                }
            } ?: ((delegate as PostDetailFragment).binding?.commentInput as EditText?)?.text?.toString()?.trim().orEmpty()
        (delegate as PostDetailFragment).activeOverlay =
            ReplyUserData2(replyToCommentId, replyToUserId, replyToUserName)
        val mention = "@$replyToUserName"
        // Example: replying to "bob" while the kept text is "hello" gives "@bob hello". With empty
        // kept text the result is "@bob " with a trailing space, and the cursor lands after it.
        val text = "$mention $prefix"
        val spannable = SpannableString(text)
        // The span covers only the mention, from 0 to its length. INCLUSIVE_EXCLUSIVE makes text
        // inserted at its start join the span, while text typed after the mention does not.
        spannable.setSpan(
            WhiteListSpan(
                (delegate as PostDetailFragment).resources.getColor(
                    2131100031,
                    (delegate as PostDetailFragment).activity?.theme
                ),
                (delegate as PostDetailFragment).resources.getColor(
                    2131100763,
                    (delegate as PostDetailFragment).activity?.theme
                )
            ),
            0,
            mention.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ((delegate as PostDetailFragment).binding?.commentInput as EditText?)?.setText(spannable, TextView.BufferType.SPANNABLE)
        ((delegate as PostDetailFragment).binding?.commentInput as EditText?)?.requestFocus()
        ((delegate as PostDetailFragment).binding?.commentInput as EditText?)?.setSelection(spannable.length)
        // The keyboard request is skipped silently when the fragment has no context or the input
        // view is missing.
        val imm = (delegate as PostDetailFragment).context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput((delegate as PostDetailFragment).binding?.commentInput as EditText?, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Passes the throwable to the stored continuation wrapped in a failed Result.
     */
    override fun onCallFailure(call: ApiCall, throwable: Throwable) {
        (delegate as CallContinuation<Any?>).resumeWith(Result.failure(throwable))
    }

    /**
     * Passes the whole response object, not a parsed body, as a successful Result.
     */
    override fun onCallResponse(call: ApiCall, response: ApiResponse) {
        (delegate as CallContinuation<Any?>).resumeWith(Result.success(response))
    }

    /**
     * Builds the lookup key from a fixed prefix plus the class's qualified name; for
     * com.x.FooViewModel the key ends in ":com.x.FooViewModel". Local and anonymous classes have
     * no qualified name, so requireNotNull throws IllegalArgumentException.
     */
    fun createViewModel(modelClass: Class<*>): ViewModel {
        val modelKClass = modelClass.kotlin
        return (delegate as ToolbarDrawerDelegate).getViewModel(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:" + (requireNotNull(modelKClass.qualifiedName) { "Local and anonymous classes can not be ViewModels" }),
            modelKClass
        )
    }

    /**
     * Forwards the event only when the check on O_2 passes; otherwise the event is dropped without
     * any log.
     */
    fun logEvent(parameters: Bundle, name: String?) {
        if (O_2.c()) {
            (delegate as k_2).g(parameters, name)
        }
    }

    /**
     * Kind 12 treats delegate as the places screen and any other kind as the gallery screen. Both
     * first post a new back-press callback event to the default dispatcher, then log their own
     * event name to the "firebase" analytics entry. Logging is skipped when that entry is missing.
     */
    fun logTodayClick() {
        when (kind) {
            12 -> {
                EventDispatcher.getDefault().post(BackPressCallbackImpl())
                val analyticsCenter = (delegate as PlacesFragment).analyticsCenter
                (analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.logEvent(null, "ws_journal_today_click")
            }
            else -> {
                EventDispatcher.getDefault().post(BackPressCallbackImpl())
                val analyticsCenter = (delegate as GalleryFragment).analyticsCenter
                (analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.logEvent(null, "ws_gallery_today_click")
            }
        }
    }

    /**
     * Walks the descriptor entries of a byte payload, where each entry is a tag byte, a length
     * byte and that many body bytes. Returns delegate's list unchanged when no caption descriptor
     * appears. Otherwise it returns the formats of the last caption descriptor, since each one
     * replaces the list.
     */
    fun parseCaptions(data: ObjectHolder): List<*> {
        val userDataReader = ByteReader(data.data as ByteArray)
        var captions: List<*> = delegate as ImmutableItems<*>
        while (userDataReader.bytesLeft() > 0) {
            val descriptorTag: Int = userDataReader.readUnsignedByte()
            val userDataSize: Int = userDataReader.readUnsignedByte()
            // The end position is computed before reading the body, so the reader can jump past
            // the entry whatever the tag and however much of the body was read.
            val userDataEndPosition: Int = userDataReader.position + userDataSize
            // 134 is the caption service descriptor
            if (descriptorTag == 134) {
                val captionFormats = ArrayList<TrackFormat>()
                captions = captionFormats
                // Only the low five bits carry the count, so at most 31 services are read per
                // descriptor.
                val numClosedCaptions: Int = userDataReader.readUnsignedByte() and 0x1F
                for (i in 0 until numClosedCaptions) {
                    val captionServiceNumber: String = userDataReader.readString(3, StandardCharsets.UTF_8)
                    val cea608CaptionTypeCode: Int = userDataReader.readUnsignedByte()
                    // With the top bit set, the low six bits become the accessibility channel of a
                    // 708 format. Otherwise the channel is fixed at 1 and the format is 608.
                    val isCea708Captions: Boolean = (cea608CaptionTypeCode and 0x80) != 0
                    val captionType: Int
                    val mimeType: String
                    if (isCea708Captions) {
                        captionType = cea608CaptionTypeCode and 0x3F
                        mimeType = "application/cea-708"
                    } else {
                        captionType = 1
                        mimeType = "application/cea-608"
                    }
                    // The metadata byte is kept and the byte after it is skipped. Each service
                    // therefore consumes six bytes: three for the id string, then the type,
                    // metadata and skipped byte.
                    val captionServiceMetadataByte: Byte = userDataReader.readUnsignedByte().toByte()
                    userDataReader.skipBytes(1)
                    var initializationData: List<ByteArray>? = null
                    // For 708 services a one-byte initialization array records whether bit 0x40 of
                    // the metadata is set; 608 services get null.
                    if (isCea708Captions) {
                        val isEasyReader: Boolean =
                            (captionServiceMetadataByte.toInt() and 0x40) != 0
                        initializationData = Collections.singletonList(
                            if (isEasyReader) byteArrayOf(1) else byteArrayOf(
                                0
                            )
                        )
                    }
                    // Example: type byte 0x85 has the top bit set, so it yields a 708 format with
                    // channel 0x85 and 0x3F, which is 5.
                    val builder = FormatBuilder()
                    builder.sampleMimeType = MimeTypeUtil.normalize(mimeType)
                    builder.id = captionServiceNumber
                    builder.accessibilityChannel = captionType
                    builder.initializationData = initializationData
                    captionFormats.add(TrackFormat(builder))
                }
            }
            // Jumps to the entry's end even after a caption body, so the next tag is read at the
            // right place regardless of how many bytes the body used.
            userDataReader.setPosition(userDataEndPosition)
        }
        return captions
    }

    /**
     * True only when the value read from the delegate is non-null and its check also passes.
     */
    fun isReady(): Boolean {
        val delayedValue = (this.delegate as zabe).f
        return delayedValue != null && delayedValue.c()
    }

    /**
     * True only when an action bar exists and its display options have the bit with value 4 set;
     * with no action bar the result is false.
     */
    override fun isHomeEnabled(): Boolean {
        val actionBar: ActionBar? = (delegate as N_2).actionBar
        return actionBar != null && (actionBar.displayOptions and 4) != 0
    }

    /**
     * Falls back to the activity itself when there is no action bar, so the result is never null.
     */
    override fun getThemedContext(): Context {
        val activity = (delegate as N_2)
        val actionBar: ActionBar? = activity.actionBar
        return if (actionBar != null) actionBar.themedContext else activity
    }

    /**
     * Resolves homeAsUpIndicator through the action bar style of the themed context, so the
     * drawable may be null when the theme sets none.
     */
    override fun getHomeUpIndicator(): Drawable? {
        val styledAttributes = getThemedContext()
            .obtainStyledAttributes(
                null,
                intArrayOf(android.R.attr.homeAsUpIndicator),
                android.R.attr.actionBarStyle,
                0
            )
        val result = styledAttributes.getDrawable(0)
        // Recycle must come after getDrawable, because the typed array is returned for reuse and
        // can no longer be read.
        styledAttributes.recycle()
        return result
    }

    /**
     * Without an action bar both setters are skipped without error.
     */
    override fun setHomeIndicator(drawable: Drawable?, contentDescRes: Int) {
        val actionBar: ActionBar? = (delegate as N_2).actionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable)
            actionBar.setHomeActionContentDescription(contentDescRes)
        }
    }

    override fun setHomeDescription(contentDescRes: Int) {
        val actionBar: ActionBar? = (delegate as N_2).actionBar
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(contentDescRes)
        }
    }

    /**
     * Pairs holder.owner as the spec with holder.data as the lookup; each call builds a new
     * instance.
     */
    override fun create(): Any {
        val holder = delegate as ObjectHolder
        return ComponentInstance(
            holder.owner as ComponentSpec,
            holder.data as ToolbarDrawerDelegate
        )
    }

    /**
     * Throws when options are null. Otherwise it logs the open, posts a SwitchRunnable through the
     * camera view's l, and returns a task already completed with null, without waiting for the
     * posted work.
     */
    override fun then(dispatchOptions: Any?): Task<Any?> {
        val options = dispatchOptions as CameraOptions?
            ?: throw RuntimeException("Null options!")
        val callbacks = (delegate as CameraController2).callbacks
        (callbacks.logger as CameraLogger).log(1, "dispatchOnCameraOpened", options)
        (callbacks.cameraView as CameraView).l
            .post(SwitchRunnable(callbacks, false, options, 20))
        return Tasks.forResult<Any?>(null)
    }

    /**
     * Clears every pending item on the popup's handler, then finds the showing level whose menu is
     * this one by identity. It posts a runnable for the next deeper level, or null when this menu
     * is the deepest, to run 200 ms later. The menu is used as the token so removeCallbacks can
     * drop it.
     */
    override fun scheduleItem(menu: MenuContainer, item: MenuEntry) {
        val popup = delegate as CascadingPopup
        val handler = popup.handler
        handler.removeCallbacksAndMessages(null)
        val levels = popup.showingMenus
        val size = levels.size
        var index = 0
        while (true) {
            if (index >= size) {
                // Not found: the -1 makes the method return without posting anything, after the
                // handler was already cleared.
                index = -1
                break
            }
            if (menu === (levels[index] as PopupLevel).menu) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        index++
        val nextLevel = if (index < levels.size) levels[index] as PopupLevel else null
        val runnable = TypedRunnable(this, nextLevel, item, menu, 18)
        val uptime = SystemClock.uptimeMillis() + 200L
        popup.handler.postAtTime(runnable, menu, uptime)
    }

    /**
     * Removes only the callbacks posted with this menu as token, unlike scheduleItem, which first
     * clears everything.
     */
    override fun removeCallbacks(menu: MenuContainer, item: MenuEntry) {
        (delegate as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    /**
     * Always passes 0 as the first argument to the wrapped callback and returns its result.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return (this.delegate as ToolbarMenuHost).callbackWrapper.callback.onMenuItemSelected(0, item)
    }

    /**
     * Stores the new lifecycle delegate and runs every queued pending action in order. It then
     * empties the queue and clears b, so those actions cannot run a second time.
     */
    fun onLifecycleReady(lifecycleDelegate: LifecycleDelegate) {
        val deferredLifecycleHelper = (delegate as DeferredLifecycleHelper<LifecycleDelegate>)
        deferredLifecycleHelper.a = lifecycleDelegate
        for (listener in deferredLifecycleHelper.c) {
            (listener as PendingDelegateAction).execute()
        }
        deferredLifecycleHelper.c.clear()
        deferredLifecycleHelper.b = null
    }

    /**
     * Copies the stream to the file through a 64 KiB buffer taken from the pool. Returns true only
     * when every read chunk was written and the file closed without IOException; any IOException
     * is logged at debug level and gives false. The finally block closes the file on the failure
     * path and returns the buffer to the pool on every path.
     */
    override fun writeStreamToFile(data: Any, file: File, options: EncodeOptions): Boolean {
        val `is` = data as InputStream
        val byteArrayPool = (delegate as BufferPool)
        val buffer = byteArrayPool.acquire(65536, ByteArray::class.java) as ByteArray
        var success = false
        var os: OutputStream? = null
        try {
            os = FileOutputStream(file)
            var read: Int
            while ((`is`.read(buffer).also { read = it }) != -1) {
                os.write(buffer, 0, read)
            }
            os.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            try {
                os?.close()
            } catch (_: IOException) {
            }
            byteArrayPool.release(buffer)
        }
        return success
    }

    /**
     * Ignores the registry and builds the encoder from the stored config.
     */
    override fun createEncoder(registry: LoaderRegistry): Loader {
        return EncoderImpl(delegate as LoaderConfig, 1)
    }

    override fun onEnterFullscreen(v: MediaView?) {}

    override fun onExitFullscreen(v: MediaView?) {}

    override fun onPlay(v: MediaView?) {}

    override fun onPause(v: MediaView?) {}

    /**
     * Only completion is forwarded, and only when the ad mapper has a callback; the other
     * MediaView events do nothing.
     */
    override fun onComplete(v: MediaView?) {
        (delegate as NativeAdMapper).adCallback?.onVideoComplete()
    }

    override fun onVolumeChange(v: MediaView?, volumeLevel: Float) {}

    /**
     * Stores the new token on the connection first. Then, only while connected, it sends auth for
     * a non-null token or an unauth action for a null one. When disconnected the token is just
     * kept for later.
     */
    override fun onAuthTokenChanged(cred: String?) {
        val impl = delegate as MenuBinding
        (impl.logger as ToolbarDrawerDelegate).logDebug(
            null,
            "Auth token changed, triggering auth token refresh"
        )
        val connection = impl.connection as ServerConnection
        connection.logger.logDebug(null, "Auth token refreshed.")
        connection.authToken = cred
        if (connection.isConnected()) {
            if (cred != null) {
                connection.sendAuth(false)
            } else {
                // Both asserts hold here, since this branch runs inside the connected check and
                // the token was just set to the null value.
                Assertions.hardAssert(
                    connection.isConnected(),
                    "Must be connected to send unauth."
                )
                Assertions.hardAssert(
                    connection.authToken == null,
                    "Auth token must not be set."
                )
                connection.sendAction(
                    "unauth",
                    false,
                    Collections.emptyMap(),
                    null
                )
            }
        }
    }

    override fun onFullscreenForeground(v: MediaView?) {}

    override fun onFullscreenBackground(v: MediaView?) {}

    @Throws(JSONException::class)
    fun parseSettings(obj: JSONObject): SettingsData {
        // A missing settings_version key throws JSONException before any transform is chosen.
        val settingsVersion: Int = obj.getInt("settings_version")
        // Only version 3 gets l_2's transform. Any other version logs an error and falls back to
        // c_2(0), which the message calls default settings, so parsing still goes on.
        val settingsJsonTransform: SettingsTransform = if (settingsVersion != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version $settingsVersion. Using default settings values.",
                null
            )
            c_2(0)
        } else {
            l_2()
        }
        return settingsJsonTransform.parse(delegate as SettingsSource, obj)
    }

    /**
     * Builds the path "/" plus the method's full name. With a body, it switches the holder to GET
     * and appends the body as a Base64 query, so a name "svc/Get" gives "/svc/Get?" followed by
     * the encoded bytes. Headers are written while holding the state's lock.
     */
    fun sendRequest(headers: RequestHeaders, bs: ByteArray?) {
        PerfTrace.traceTask()
        try {
            var s: String = "/" + ((delegate as SocketHolder).method.fullName as String)
            if (bs != null) {
                (delegate as SocketHolder).useGet = true
                s += "?" + TextEncoding.BASE64.encode(bs)
            }

            synchronized((delegate as SocketHolder).state.lock) {
                StreamState.writeHeaders((delegate as SocketHolder).state, headers, s)
            }
        } catch (e: Throwable) {
            try {
                PerfTrace.impl.javaClass
            } catch (e1: Throwable) {
                e.addSuppressed(e1)
            }
            throw e
        }
        PerfTrace.impl.javaClass
    }
}
