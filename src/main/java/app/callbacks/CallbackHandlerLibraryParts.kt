/*
 * Implements many callback interfaces in one class, so one object can be handed to camera futures,
 * config fetch tasks, sign-in tasks, menus, view walkers and result launchers. In attachCompleter,
 * onResult, visitView, onMenuItemClick and then(task), the id chooses the branch, and each branch
 * casts param1 and param2 to the types it needs. The other overrides ignore id and always read the
 * two params the same way; create branches on param2's kind instead. A handler built with an id
 * whose branch expects different param types fails with ClassCastException at the first cast, so
 * the id and the params must be chosen together.
 */
package app.callbacks

// Moved aside from CallbackHandler.kt: the branches of this merged callback class that hold pasted
// library internals (CameraX, Firebase Remote Config, Batch, Facebook login, Firestore transactions)
// or wait for other screens' classes (post options, social feed menus). This file stays out of the
// build (build/left-out.txt).

import app.activitylist.ActivityListFragment
import analytics.TrackerRegistry
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.preference.Preference
import asynclambdas.AsyncStep
import auth.SignInCredential
import auth.SignInResult
import authflow.MergeHandler
import authimpl.FailureLogger
import authimpl.SignInResultImpl
import base.BaseActivity
import bindings.FeedBinding
import cameraimpl.ConfigOption
import cameraimpl.MutableTagMap
import cameraimpl.OptionVisitor
import cameraimpl.SessionConfigHolder
import cameracore.CaptureSessionHandle
import cameracore.ScreenFlashHandler
import cameraprovider.CameraProviderState
import camerax.CameraRuntime
import camerax.OptionsBuilder
import camerax.SurfaceUseTracker
import checks.Assertions
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.firestore.FirebaseFirestore
import completerlambdas.InitFutureCallback
import components.DependencyContainer
import configerrors.RealtimeException
import configerrors.ThrottledFetchException
import configfetch.ConfigCache
import configfetch.ConfigContainer
import configfetch.FetchHandler
import configfetch.FetchMetadata
import configfetch.RealtimeConnection
import configutil.OptionLookup
import coroutines.CoroutineStarter
import coroutines.DetachedScope
import dialoglisteners.PostChangeListener
import events.Bus
import executors.CameraExecutors
import flash.ScreenFlashRunnable
import futurehelpers.DirectRunner
import futurehelpers.FlagRunnable
import futures.FutureCompleter
import futures.FutureResolver
import futureutil.AsyncTransform
import futureutil.FutureChain
import futureutil.FutureOps
import home.CameraHomeFragment
import home.FeedActionCoroutine
import home.SocialFeedFragment
import lambdas.CancellationRunnable
import lambdas.LinkContinuation
import launchers.LauncherHolder
import listeners.SuccessListenerAdapter
import logging.CameraLog
import menus.MenuItemClickCallback
import mobi.cylerix.photoweather.overlays.data.SkinFirebaseData
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.particle.ParticleView
import mobi.cylerix.photoweather.presentation.ui.customviews.components.emoji.EmojiWeather
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.ControllerTextView
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.UserTextView
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.City
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Street
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Temperature
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.WeatherIcon
import mobi.cylerix.photoweather.viewmodels.PostsViewModel
import mutation.DeleteWrite
import options.OptionSource
import outlines.Outlines
import overlays.OverlaySelection
import overlays.ScreenMode
import overlays.ScreenModeEvent
import pending.PendingFuture
import perms.PermissionHelper
import picker.ImageSlot
import postui.ActivityCallback
import postui.EditPostDialog
import postui.PostDetailsDialog
import postui.PostOptionsFragment
import postui.ReportPostDialog
import preferences.PreferenceChangeCallback
import preferences.PreferenceClickCallback
import preview.CompleterConsumer
import rationale.RationaleDialog
import recolor.ColorRecorder
import recolor.TextColorEntry
import recolor.ViewEntry
import registrar.VersionExtractor
import registry.InstanceFactory
import resultapi.ResultCallback
import resultapi.ResultLauncher
import settings.SettingsPageFragment
import shared.FacebookLoginHandler
import shared.StoreTransaction
import social.SocialRefs
import socialui.PostInfoDialog
import socialui.ProfileEditFragment
import socialui.SharePostDialog
import socialui.SocialActivityFragment
import store.TransactionFunction
import storecore.CoreTransaction
import tasklambdas.CameraInitStep
import textureview.TextureViewSurfaceImpl
import uploads.DialogClickHandler
import uploads.ImagePickFragment
import versions.VersionEntry
import videocapture.StreamUpdateTrigger
import vmhelpers.ViewModelHelpers
import views.ViewVisitor
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.util.Collections
import java.util.Date
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Shared callback object; [id] selects which behaviour each callback method runs,
 * [param1] and [param2] carry the values that behaviour works on.
 */
class CallbackHandler(
    val id: Int,
    val param1: Any?,
    val param2: Any?
) : OptionVisitor,
    ResultCallback,
    PreferenceClickCallback,
    PreferenceChangeCallback,
    FutureResolver,
    TransactionFunction,
    com.batch.android.r.a_2.b,
    com.batch.android.a1.c_2,
    com.batch.android.a1.h_2,
    Continuation<Any?, Any?>,
    MenuItemClickCallback,
    InstanceFactory,
    SuccessContinuation<Any?, Any?>,
    ViewVisitor,
    AsyncTransform {

    /**
     * Fixes the id at 14, with the executor in param1 and the function in param2. Those are the
     * two values attachCompleter's case 14 casts back.
     */
    constructor(executor: Executor, function: Function0<*>) : this(14, executor, function)

    /**
     * Used by then(task) for id 13. It removes param2's key from the deduplicator's map while
     * holding the deduplicator's monitor, then hands the same task back so the continuation passes
     * it through unchanged.
     */
    private fun removePendingRequest(task: Task<*>): Any {
        val requestDeduplicator = param1 as com.google.firebase.messaging.i_2
        val key = param2 as String
        // Locks the deduplicator object itself, so this removal cannot interleave with any other
        // code that synchronizes on that same object.
        synchronized(requestDeduplicator) {
            (requestDeduplicator.b as arraymaps.RequestMap).remove(key)
            return task
        }
    }

    /**
     * Used by then(task) for id 21. On success it stores status -1 and param2's fetch time. On
     * failure it marks the metadata throttled or failed, depending on the exception type. The task
     * is returned unchanged in every case.
     */
    private fun recordFetchResult(task: Task<*>): Any {
        val fetchHandler = param1 as FetchHandler
        val fetchTime = param2 as Date
        if (task.isSuccessful) {
            val metadata = fetchHandler.metadata
            // Both keys go into one editor under metadata.lock, so they are applied together.
            // apply() writes to disk asynchronously and does not block this thread.
            synchronized(metadata.lock) {
                metadata.prefs.edit().putInt("last_fetch_status", -1)
                    .putLong("last_fetch_time_in_millis", fetchTime.time).apply()
            }
        } else {
            val exception = task.exception
            // A failed task that carries no exception leaves the metadata untouched; neither
            // markThrottled nor markFailed is called.
            if (exception != null) {
                if (exception is ThrottledFetchException) {
                    fetchHandler.metadata.markThrottled()
                } else {
                    fetchHandler.metadata.markFailed()
                }
            }
        }
        return task
    }

    /**
     * Each branch wires the completer to some asynchronous work and returns a tag string that
     * describes it. Case 14 returns Unit instead. Any id other than 5, 6, 14 and 17 falls through
     * to the screen-flash branch.
     */
    override fun attachCompleter(completer: FutureCompleter): Any? {
        when (id) {
            5 -> {
                val provider = param1 as CameraProviderState
                val cameraX = param2 as CameraRuntime
                // The provider's shutdown future is read while holding provider.lock. The init
                // step is chained onto that future through transformAsync, so it runs only once
                // that future has produced its value.
                synchronized(provider.lock) {
                    val chain = FutureChain.from(provider.shutdownFuture)
                    val initStep = CameraInitStep(cameraX, 4)
                    val asyncStep = AsyncStep(initStep, 11)
                    val executor = CameraExecutors.directExecutor()
                    val cameraXFuture = FutureOps.transformAsync(chain, asyncStep, executor)
                    // InitFutureCallback receives the completer, so the outcome of cameraXFuture
                    // settles the future this completer belongs to. The direct executor runs the
                    // callback on whichever thread completes cameraXFuture.
                    FutureOps.addCallback(
                        cameraXFuture,
                        InitFutureCallback(completer, false, cameraX, 17),
                        CameraExecutors.directExecutor()
                    )
                }
                return "ProcessCameraProvider-initializeCameraX"
            }

            6 -> {
                // The same hash code is stored under the stream-update tag key and printed in the
                // returned string, which ties the session's tag to this completer.
                val hashCode = completer.hashCode()
                val session = param2 as SessionConfigHolder
                (session.builder.tagBundle as MutableTagMap).tags.put(
                    "androidx.camera.video.VideoCapture.streamUpdate",
                    hashCode
                )
                // The trigger and the cancellation runnable share this one flag, so cancelling the
                // completer is visible to the trigger through it.
                val cancelled = AtomicBoolean(false)
                val trigger = StreamUpdateTrigger(cancelled, completer, session)
                // The cancellation listener is added before the trigger is registered on the
                // builder. A cancellation that arrives at any point after this call therefore
                // receives the flag, the session and the trigger.
                completer.addCancellationListener(
                    CancellationRunnable(cancelled, session, trigger, 24),
                    CameraExecutors.directExecutor()
                )
                session.builder.addCameraCallback(trigger)
                // Worked example: a completer hash code of 6699 (0x1a2b) gives
                // "androidx.camera.video.VideoCapture.streamUpdate[0x1a2b]". The %x format prints
                // lowercase hex without leading zeros.
                return String.format(
                    "%s[0x%x]",
                    "androidx.camera.video.VideoCapture.streamUpdate",
                    completer.hashCode()
                )
            }

            14 -> {
                // FlagRunnable, run directly on cancellation, gets this flag. The same flag goes
                // into the runnable posted below, so that work can see whether the completer was
                // cancelled.
                val cancelled = AtomicBoolean(false)
                completer.addCancellationListener(FlagRunnable(1, cancelled), DirectRunner.INSTANCE)
                // The function from param2 runs on param1's executor rather than on the caller's
                // thread. This branch returns Unit, not a tag string.
                val runnable = com.appsflyer.internal.c_2(cancelled, completer, param2 as Function0<*>)
                (param1 as Executor).execute(runnable)
                return Unit
            }

            17 -> {
                val textureView = param1 as TextureViewSurfaceImpl
                CameraLog.debug("TextureViewImpl", "Surface set on Preview.")
                val surfaceRequest = textureView.surfaceRequest
                val executor = CameraExecutors.directExecutor()
                // CompleterConsumer wraps the completer and is handed to provideSurface below,
                // together with the direct executor.
                val consumer = CompleterConsumer(completer, 7)
                val surface = param2 as Surface
                surfaceRequest.provideSurface(surface, executor, consumer)
                // Reads textureView.surfaceRequest a second time to build the tag, so the tag
                // shows the request held when this line runs.
                return "provideSurface[request=" + textureView.surfaceRequest + " surface=" + surface + "]"
            }

            else -> {
                // Posts ScreenFlashRunnable to the main-thread executor and returns the tag at
                // once. The runnable holds the completer and param2's reference, so the future
                // settles later, on the main thread.
                val flashHandler = param1 as ScreenFlashHandler
                CameraExecutors.mainThreadExecutor().execute(
                    ScreenFlashRunnable(flashHandler, param2 as AtomicReference<*>, completer, 9)
                )
                return "OnScreenFlashStart"
            }
        }
    }

    // The username rename (kind 7) is in CallbackHandler.kt.

    override fun a(event: com.batch.android.a1.b) {
        // Forwards three values to the static i on param1's class: param1 itself, param2 cast to
        // Context, and the event. This method does no work of its own.
        val context = param2 as Context
        com.batch.android.m0.j_2.i(param1 as com.batch.android.m0.j_2, context, event)
    }

    override fun a(event: com.batch.android.a1.g_2) {
        // Forwards three values to the static i on param1's class: param1 itself, param2 cast to
        // AtomicReference, and the event.
        val reference = param2 as AtomicReference<*>
        com.batch.android.m0.k_2.i(param1 as com.batch.android.m0.k_2, reference, event)
    }

    override fun a(response: com.batch.android.s.a_2) {
        // Forwards three values to the static j on param1's class: param1, the response held in
        // param2, and the response passed in.
        com.batch.android.m0.g_2.j(
            param1 as com.batch.android.m0.g_2,
            param2 as com.batch.android.s.a_2,
            response
        )
    }

    /**
     * Ignores its argument. It closes the session, then marks param2's tracker done, and returns
     * the session's release future, in that order.
     */
    override fun apply(p0: Any?): PendingFuture {
        val session = param1 as CaptureSessionHandle
        session.close()
        (param2 as SurfaceUseTracker).markDone()
        return session.release()
    }

    override fun visit(option: ConfigOption) {
        val options = (param1 as OptionsBuilder).options
        val source = param2 as OptionSource
        // Inserts the option into the builder's options with the priority and value that
        // OptionLookup reads from param2's source for this option.
        options.insertOption(option, OptionLookup.priority(source, option), OptionLookup.retrieve(source, option))
    }

    override fun onResult(p0: Any?) {
        when (id) {
            1 -> {
                // A null uri makes this branch do nothing, so onImagePicked is called only when an
                // image is actually returned.
                val uri = p0 as Uri?
                if (uri != null) {
                    (param1 as ImagePickFragment).onImagePicked(param2 as ImageSlot, uri)
                }
            }

            else -> {
                // The pair's first value is read as an int result code and its second as the
                // optional result Intent. Both go to the callback manager under the login request
                // code.
                val pair = p0 as android.util.Pair<*, *>
                val loginHandler = param1 as FacebookLoginHandler
                val launcherHolder = param2 as LauncherHolder
                val callbackManager = loginHandler.callbackManager as com.facebook.internal.i_2
                val requestCode = com.facebook.internal.h_2.Login.a()
                callbackManager.a(requestCode, (pair.first as Number).toInt(), pair.second as Intent?)
                // After the result is delivered, the launcher is unregistered (if there is one)
                // and the holder's field is cleared. The holder then no longer references a
                // launcher.
                val launcher = launcherHolder.launcher as ResultLauncher?
                if (launcher != null) {
                    launcher.unregister()
                }
                launcherHolder.launcher = null
            }
        }
    }

    override fun visitView(view: View) {
        when (id) {
            24 -> {
                // The -1 check matches View.NO_ID. Views without an id are skipped, because every
                // entry is keyed by the view id.
                val viewId = view.id
                val fallbackColor = -1
                if (viewId != -1) {
                    val isTextView = view is TextView
                    val recorder = param1 as ColorRecorder
                    if (isTextView) {
                        val entries = recorder.entries
                        val root = param2 as View
                        // The colour comes from the view that entry.findView finds under the root
                        // in param2, not from the visited view directly. If findView returns null,
                        // the entry gets fallbackColor, which is -1.
                        val entry = TextColorEntry(viewId)
                        entry.color = Int.MIN_VALUE
                        val textView = entry.findView(root) as TextView?
                        entry.color = if (textView != null) textView.currentTextColor else fallbackColor
                        entries.add(entry)
                    } else if (view is ImageView) {
                        // The checks run in this order: TextView, ImageView, ShapeView. A view
                        // that matches an earlier type gets only that entry. Every other view with
                        // an id is recorded with kind 2.
                        recorder.entries.add(ViewEntry(viewId, 0))
                    } else if (view is ShapeView) {
                        recorder.entries.add(ViewEntry(viewId, 1))
                    } else {
                        recorder.entries.add(ViewEntry(viewId, 2))
                    }
                }
            }

            else -> {
                // The two type checks are independent. A ParticleView is stored in param1's holder
                // and a LottieAnimationView in param2's; the Lottie view is rewound to frame 0
                // before it is stored.
                if (view is ParticleView) {
                    (param1 as kotlin.jvm.internal.C_2).b = view
                }
                if (view is LottieAnimationView) {
                    view.frame = 0
                    (param2 as kotlin.jvm.internal.C_2).b = view
                }
            }
        }
    }

    /**
     * Only id 16 is handled. It returns true for every item, including items no case matches; any
     * other id returns false, leaving the click unconsumed.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (id) {
            16 -> {
                val itemId = item.itemId
                val fragment = param1 as PostOptionsFragment
                when (itemId) {
                    // The isAdded guard matters because parentFragmentManager throws when the
                    // fragment is not attached. A click on a detached fragment does nothing.
                    2131362100 -> if (fragment.isAdded) {
                        val parentFragmentManager = fragment.parentFragmentManager
                        val post = fragment.post
                        val dialog = SharePostDialog()
                        val bundle = Bundle()
                        // The dialog receives the fixed request code 213 and the current post in
                        // its arguments bundle.
                        bundle.putInt("request_code", 213)
                        bundle.putParcelable("post", post)
                        dialog.arguments = bundle
                        dialog.show(parentFragmentManager, SharePostDialog::class.java.name)
                    }

                    2131362605 -> if (fragment.isAdded) {
                        val parentFragmentManager = fragment.parentFragmentManager
                        val post = fragment.post
                        val dialog = PostDetailsDialog()
                        val bundle = Bundle()
                        bundle.putParcelable("post", post)
                        dialog.arguments = bundle
                        // The change listener is set before show, so the dialog already has it
                        // when it is displayed.
                        val listener = PostChangeListener(fragment, 6)
                        dialog.listener = listener
                        dialog.show(parentFragmentManager, PostDetailsDialog::class.java.name)
                    }

                    2131362934 -> {
                        // A null context, meaning the fragment is detached, skips the dialog.
                        // Otherwise the context is cast to BaseActivity, which must be what hosts
                        // this fragment.
                        val context = fragment.context
                        if (context != null) {
                            val post = fragment.post
                            val activity = context as BaseActivity
                            PostInfoDialog(activity, post).show()
                        }
                    }

                    2131362936 -> {
                        val context = fragment.context
                        if (context != null) {
                            val context1 = fragment.context
                            val post = fragment.post
                            // The request is keyed by "user_" plus the post's userId. Example:
                            // userId "42" gives "user_42". It is submitted to that user's document
                            // in the users collection, and on success the adapter passes control
                            // to ActivityCallback.
                            val request = SocialRefs.request(context1, "user_" + post.userId)
                            val users = SocialRefs.users()
                            val post1 = fragment.post
                            val task = users.document(post1.userId).submit(request)
                            val activity = context as BaseActivity
                            val callback = ActivityCallback(activity, 0)
                            task.addOnSuccessListener(SuccessListenerAdapter(callback, 23))
                        }
                    }

                    2131363258 -> {
                        // The view model is shared with the activity when there is one.
                        val activity = fragment.activity
                        // With no activity, the fragment serves as both the store owner and the
                        // factory owner, so the model is then scoped to the fragment instead.
                        val factoryOwner: HasDefaultViewModelProviderFactory = activity ?: fragment
                        val storeOwner: ViewModelStoreOwner = activity ?: fragment
                        val viewModelStore = storeOwner.viewModelStore
                        val defaultViewModelProviderFactory = factoryOwner.defaultViewModelProviderFactory
                        val defaultViewModelCreationExtras = factoryOwner.defaultViewModelCreationExtras
                        val provider = ViewModelHelpers.createProvider(
                            viewModelStore,
                            defaultViewModelProviderFactory,
                            defaultViewModelCreationExtras,
                            PostsViewModel::class.java,
                            "modelClass"
                        )
                        val modelClass = Outlines.kotlinClassOf(
                            PostsViewModel::class.java,
                            "<this>",
                            PostsViewModel::class.java,
                            "modelClass",
                            "modelClass"
                        )
                        // Local and anonymous classes have no qualified name. For them the lookup
                        // throws before any model is fetched.
                        val qualifiedName = modelClass.b()
                            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                        // The key has the same form as ViewModelProvider's default key, so this
                        // returns the same PostsViewModel instance that a plain get on the same
                        // owner would return.
                        val model = provider.getViewModel(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName,
                            modelClass
                        ) as PostsViewModel
                        val post = fragment.post
                        // The menu's post is removed through the shared model; whatever else
                        // observes that model receives the change.
                        model.removePost(post)
                    }

                    else -> {
                    }
                }
                return true
            }
        }
        return false
    }

    // onMenuItemClick kind 26 (HomeFragment2's bookmarks item, back in CallbackHandler.kt): the activity screen's
    // header, which waits for SocialActivityFragment (in no file of the first commit), in container 2131362704:
    /*
                        // The call used for the activity fragment depends on whether container
                        // 2131362704 already holds a fragment.
                        if (fragmentManager.C(2131362704) != null) {
                            transaction.g(2131362704, SocialActivityFragment(), SocialActivityFragment::class.java.name)
                        } else {
                            transaction.f(
                                2131362704,
                                SocialActivityFragment(),
                                SocialActivityFragment::class.java.name,
                                1
                            )
                        }
    */

    override fun create(container: DependencyContainer): Any {
        // The value is chosen by param2's kind, not by id. It is paired with param1 as the entry
        // name, and an empty string stands for any value that cannot be read.
        val context = container.get(Context::class.java) as Context
        val value: String
        when ((param2 as VersionExtractor).kind) {
            17 -> {
                val applicationInfo = context.applicationInfo
                value = if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
            }

            18 -> {
                val applicationInfo = context.applicationInfo
                // minSdkVersion is read only from API 24 upward. On older devices, or when
                // applicationInfo is null, the value is empty.
                value = if (applicationInfo != null && Build.VERSION.SDK_INT >= 24) {
                    applicationInfo.minSdkVersion.toString()
                } else {
                    ""
                }
            }

            19 -> {
                val sdkInt = Build.VERSION.SDK_INT
                // Features are checked in this order: tv, watch, auto, embedded (embedded only
                // from API 26). The first match wins; a device matching none gets an empty string.
                value = if (context.packageManager.hasSystemFeature("android.hardware.type.television")) {
                    "tv"
                } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                    "watch"
                } else if (context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                    "auto"
                } else if (sdkInt >= 26 &&
                    context.packageManager.hasSystemFeature("android.hardware.type.embedded")
                ) {
                    "embedded"
                } else {
                    ""
                }
            }

            else -> {
                // A null installer name gives an empty string. A non-null name is passed through
                // FirebaseCommonRegistrar.a before it is stored.
                val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
                value = if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
            }
        }
        return VersionEntry(param1 as String, value)
    }

    /**
     * Ignores its argument. Under the cache's monitor it stores a completed task holding param2's
     * container, then returns a separate completed task with that same container.
     */
    override fun then(p0: Any?): Task<Any?> {
        val cache = param1 as ConfigCache
        val container = param2 as ConfigContainer
        synchronized(cache) {
            cache.cachedContainerTask = Tasks.forResult(container)
        }
        return Tasks.forResult<Any?>(container)
    }

    override fun then(task: Task<Any?>): Any? {
        when (id) {
            13 -> {
                removePendingRequest(task)
                return task
            }

            15 -> {
                // getResult(Exception::class.java) rethrows the task's exception when it is an
                // Exception, so a failed sign-in propagates out of this continuation instead of
                // being cast.
                val result = task.getResult(Exception::class.java) as SignInResult
                val credential = param1 as SignInCredential?
                val next: Task<*>
                // With no credential, the sign-in result passes through as an already completed
                // task. Otherwise the user is linked with the credential, LinkContinuation
                // continues with param2's merge handler, and a failure is logged under the
                // WBPasswordHandler tag.
                if (credential == null) {
                    next = Tasks.forResult(result)
                } else {
                    val linkTask = (result as SignInResultImpl).user.link(credential)
                    val mergeHandler = param2 as MergeHandler
                    next = linkTask.continueWithTask(LinkContinuation(mergeHandler, 29))
                        .addOnFailureListener(
                            FailureLogger(3, "WBPasswordHandler", "linkWithCredential+merge failed.")
                        )
                }
                return next
            }

            21 -> {
                recordFetchResult(task)
                return task
            }

            22 -> {
                val customHeaders = param2 as HashMap<*, *>
                // Chains the fetch onto the incoming task, passing 0L and param2's custom headers
                // to fetchIfCacheExpired on param1's handler.
                return (param1 as FetchHandler).fetchIfCacheExpired(task, 0L, customHeaders)
            }

            else -> {
                val realtime = param1 as RealtimeConnection
                val connectionTask = param2 as Task<*>
                var connection: HttpURLConnection? = null
                var responseCode: Int? = null
                try {
                    // A failed connection task is turned into an IOException. It is caught below
                    // like any network error, and responseCode stays null.
                    if (!connectionTask.isSuccessful) {
                        val exception = connectionTask.exception
                        throw IOException(exception)
                    }
                    realtime.setConnectionRunning(true)
                    connection = connectionTask.result as HttpURLConnection
                    val code = connection.responseCode
                    responseCode = code
                    // Only a 200 response resets the retry budget to 8, clears the realtime
                    // backoff and starts the stream listener. Any other code goes straight to the
                    // finally block.
                    if (code == 200) {
                        synchronized(realtime) {
                            realtime.remainingRetries = 8
                        }
                        realtime.metadata.setRealtimeBackoff(0, FetchMetadata.NO_BACKOFF)
                        realtime.startStream(connection).listen()
                    }
                } catch (e: IOException) {
                    // The exception is only logged here. Whether to retry or report an error is
                    // decided in the finally block, which runs on every path.
                    Log.d(
                        "FirebaseRemoteConfig",
                        "Exception connecting to real-time RC backend. Retrying the connection...",
                        e
                    )
                } finally {
                    // Closes the connection, which may still be null, and clears the running flag
                    // before any retry decision, so a scheduled retry sees the connection as
                    // stopped.
                    RealtimeConnection.closeConnection(connection)
                    realtime.setConnectionRunning(false)
                    // Without a response code the failure is treated as retryable.
                    val retryable = responseCode == null || RealtimeConnection.isRetryableStatus(responseCode)
                    // Worked example: if the connection task failed, responseCode is null, so the
                    // connection is retryable; a failed attempt is recorded and scheduleRetry
                    // runs. For a 200 response the error branch is skipped, so a retry is
                    // scheduled whether or not 200 counts as retryable.
                    if (retryable) {
                        val currentTimeMillis = System.currentTimeMillis()
                        realtime.recordFailedConnection(Date(currentTimeMillis))
                    }
                    if (!retryable && responseCode != 200) {
                        val message = String.format(
                            "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                            responseCode
                        )
                        // A 403 reads the server's error body instead of the generic message. The
                        // non-null assertion holds because responseCode is only set after
                        // connection has been assigned.
                        val errorMessage = if (responseCode == 403) {
                            RealtimeConnection.readErrorMessage(connection!!.errorStream)
                        } else {
                            message
                        }
                        RealtimeException(responseCode!!, errorMessage, 0)
                        realtime.propagateError()
                    } else {
                        realtime.scheduleRetry()
                    }
                }
                // Whatever the connection outcome, the continuation returns a task already
                // completed with null; errors are reported through propagateError, not through
                // this task.
                return Tasks.forResult<Any?>(null)
            }
        }
    }
}
