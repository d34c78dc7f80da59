/*
 * Routes several unrelated callbacks through one class, which holds five untyped constructor slots
 * and a kind number. For a future, kind 0 builds a video encoder from a surface request and media
 * spec and wires its input surface to a callback on a serial executor; every other kind hands a
 * work task to a background executor. The two billing listener methods forward their slots and
 * response to static helpers on the query use cases. The menu handler maps drawer item ids to
 * actions, and the continuation checks two installation tasks before fetching remote config. The
 * type each slot must hold depends on which interface the handler is passed as, so the caller has
 * to fill the slots to match that use.
 */
package app.drawer

// Moved aside from DrawerActionHandler.kt: the kinds of this merged callback that are pasted library internals
// (CameraX video encoder, billing use cases, remote-config fetch) or the old HomeFragment's menu, and the home drawer's
// management item (ManagementDialog is not in the first commit, and nothing in it says what the dialog shows). This file stays out of the build
// (build/left-out.txt); a member goes back into the class once its classes build.


import analytics.api.AnalyticsRegistry
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.MenuItem
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.H_2
import app.activity.result.ActivityLauncher
import app.camera.ui.DialogClickListener
import app.camera.ui.HomeFragment
import app.camera.ui.HomeFragment2
import app.camera.ui.MenuDrawerListener
import app.camera.ui.ResetEvent
import app.events.SerialExecutor
import app.feedback.EncoderConfig
import app.feedback.EncoderInitException
import app.feedback.SuccessTaskCallback
import app.feedback.SurfaceInput
import app.feedback.VideoEncoder
import app.shared.TemperatureFormatter
import app.tasks2.CompleterTask
import app.work.BillingResult
import app.work.ProductDetailsListener
import app.work.PurchasesListener
import auth.InstallationToken
import remoteconfig.BillingConfig
import bus.EventBus
import callbacks.LikesListCallback
import capture.CameraMode
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.revenuecat.purchases.google.usecase.QueryProductDetailsUseCase
import com.revenuecat.purchases.google.usecase.QueryPurchasesByTypeUseCase
import config.FetchHandler
import databinding.BadgeDetailBinding
import databinding.ScreenBinding
import dialog.DialogBuilder
import errors.IllegalEnumException
import exceptions.FetchClientException
import exceptions.FetchException
import executors.BackgroundExecutor
import futures.FutureCompleter
import futures.FutureResolver
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import listeners.EncoderSurfaceCallback
import media.InputTimebase
import menu.DeferredDrawerListener
import menu.ManagementDialog
import menu.SupportDrawerListener
import mime.DefaultEncoderConfigSupplier
import mime.MimeResolver
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.SettingsActivity
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import navigation.NavigationItemListener
import profiles.EncoderProfiles
import recording.EncoderSession
import storage.WorkStore
import text.StringFormatter
import utils.JsonUtils
import video.SurfaceRequestInfo
import widget.MenuItemClickListener
import widget.ProfileEncoderConfigSupplier

// Shared callback object; each callback casts the captured values to what it needs.
class DrawerActionHandler(
    val target: Any?,
    val context: Any?,
    val argument: Any?,
    val extra: Any?,
    val callback: Any?,
    val kind: Int
) : FutureResolver, ProductDetailsListener, PurchasesListener, Continuation<Any?, Any?>, MenuItemClickListener,
    NavigationItemListener {

    /**
     * Only kind 0 has its own arm, so every other kind value, including unexpected ones, takes the
     * work-task branch. The value returned is just a label for the future; the real result or
     * error goes through completer.
     */
    override fun resolveFuture(completer: FutureCompleter): Any? {
        when (kind) {
            0 -> {
                val session = target as EncoderSession
                val surfaceRequest = context as SurfaceRequestInfo
                val timebase = argument as InputTimebase
                val encoderProfiles = extra as EncoderProfiles
                val mediaSpec = callback as MediaSpec

                val colorRange = surfaceRequest.colorRange
                // The resolver returns a mime type and an optional profile, and whether that
                // profile is present decides which config supplier is used below.
                val mimeInfo = MimeResolver.resolve(mediaSpec, colorRange, encoderProfiles)
                val videoSpec = mediaSpec.videoSpec
                val resolution = surfaceRequest.resolution
                val frameRateRange = surfaceRequest.frameRateRange
                val mimeType = mimeInfo.mimeType
                val videoProfile = mimeInfo.profile
                // With a resolved profile, the profile supplier also receives that profile.
                // Without one, the default supplier gets the same inputs minus the profile.
                val encoderConfig = (if (videoProfile != null) {
                    ProfileEncoderConfigSupplier(mimeType, timebase, videoSpec, resolution, videoProfile, colorRange, frameRateRange)
                } else {
                    DefaultEncoderConfigSupplier(mimeType, timebase, videoSpec, resolution, colorRange, frameRateRange)
                }).get() as EncoderConfig
                // The do-while(false) runs once, so each failure can set an exception on the
                // completer and break straight to the shared return.
                do {
                    val videoEncoder = try {
                        // The encoder is stored on the session as soon as it is built, before its
                        // input is checked, so the session keeps it even when the next check
                        // fails.
                        VideoEncoder(session.executor as Executor, encoderConfig).also { session.videoEncoder = it }
                    } catch (e: EncoderInitException) {
                        JsonUtils.logError("VideoEncoderSession", "Unable to initialize video encoder.", e)
                        completer.setException(e)
                        break
                    }
                    val input = videoEncoder.input
                    // Only a surface input is supported. Any other input fails the completer with
                    // an AssertionError, and no listener is registered.
                    if (input !is SurfaceInput) {
                        completer.setException(AssertionError("The EncoderInput of video isn't a SurfaceInput."))
                        break
                    }
                    val executor = session.sequentialExecutor as SerialExecutor
                    val surfaceCallback = EncoderSurfaceCallback(session, completer, surfaceRequest, 14)
                    // Registering the listener and executor and reading the current surface all
                    // happen under the input's lock, so no surface change can land between
                    // registering and reading.
                    val surface = synchronized(input.lock) {
                        input.surfaceListener = surfaceCallback
                        input.listenerExecutor = executor
                        input.surface
                    }
                    // If a surface already exists, it is posted to the callback right away on the
                    // serial executor. When it is null, nothing is posted here.
                    if (surface != null) {
                        try {
                            executor.execute(LikesListCallback(22, surfaceCallback, surface))
                        } catch (e: RejectedExecutionException) {
                            JsonUtils.logError(
                                input.encoder.tag,
                                "Unable to post to the supplied executor.",
                                e
                            )
                        }
                    }
                } while (false)
                // For example, the label reads "ConfigureVideoEncoderFuture " followed by the
                // session's string form.
                return "ConfigureVideoEncoderFuture " + session
            }
            else -> {
                // Slot roles differ from kind 0: target is the executor, context the store,
                // argument the id, extra the action and callback the live data. The completer is
                // handed to the task together with them.
                val action = extra as () -> Unit
                val liveData = callback as H_2
                val workStore = context as WorkStore
                val id = argument as String
                val task = CompleterTask(workStore, id, action, liveData, completer, 7)
                (target as BackgroundExecutor).execute(task)
                return Unit
            }
        }
    }

    /**
     * Forwards the captured flag, use case, string, date and caller's listener, plus this
     * response, to the use case's static helper. The handler itself stores nothing between calls.
     */
    override fun onProductDetailsResponse(billingResult: BillingResult, list: List<*>) {
        QueryProductDetailsUseCase.a(
            this.target as AtomicBoolean,
            this.context as QueryProductDetailsUseCase,
            this.argument as String,
            this.extra as Date,
            this.callback as ProductDetailsListener,
            billingResult,
            list
        )
    }

    /**
     * Same forwarding for purchases. The slot layout matches the product-details listener, except
     * that callback holds a PurchasesListener.
     */
    override fun onPurchasesResponse(billingResult: BillingResult, list: List<*>) {
        QueryPurchasesByTypeUseCase.a(
            this.target as AtomicBoolean,
            this.context as QueryPurchasesByTypeUseCase,
            this.argument as String,
            this.extra as Date,
            this.callback as PurchasesListener,
            billingResult,
            list
        )
    }

    /**
     * Here target is the fragment, context the formatter, argument the settings launcher, extra
     * the gallery launcher and callback the screen binding. It returns true for every id,
     * including ids with no branch, so a click always counts as handled.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val launcher = this.extra as ActivityLauncher
        val itemId = item.itemId
        val fragment = this.target as HomeFragment

        when (itemId) {
            R.id.nav_home -> {
                // log entering the tools, then open them
                val analytics = (fragment.analyticsRegistry as AnalyticsRegistry).getAnalytics("firebase")
                // When no analytics instance is registered under that key, the safe call skips
                // logging but the tools still open.
                analytics?.accept(null, "enter_tools")

                val isDebug = fragment.isDebug
                (this.context as TemperatureFormatter).open(isDebug)
            }

            R.id.nav_gallery -> {
                // Photo mode selects the images collection; any other camera mode selects the
                // video collection.
                val isPhoto = (fragment.dataViewModelLazy.value as DataViewModel)
                    .settings.cameraMode.d() == CameraMode.Photo

                try {
                    val contentUri = if (isPhoto) {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    // If no activity can handle the launch, the ActivityNotFoundException is
                    // caught and a long toast is shown (duration 1 is Toast.LENGTH_LONG), using
                    // the binding's application context.
                    launcher.launch(contentUri)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        (this.callback as ScreenBinding).root.context.applicationContext,
                        R.string.cant_start_action, 1
                    ).show()
                }
            }

            R.id.nav_settings -> {
                val intent = Intent(fragment.context, SettingsActivity::class.java)
                (this.argument as ActivityLauncher).launch(intent)
            }

            R.id.nav_reset -> {
                // The reset is posted on the default bus and the method returns at once. Any
                // subscriber to ResetEvent reacts on its own.
                val mEventBus = EventBus.getDefault()
                mEventBus.post(ResetEvent())
            }

            else -> {
            }
        }
        return true
    }

    /**
     * The incoming task parameter is never read; the tasks held in context and argument are
     * checked instead. Every path returns a Task rather than throwing for these failures.
     */
    override fun then(task: Task<Any?>): Any? {
        val date = extra as Date
        val requestParams = callback as HashMap<*, *>
        val fetchHandler = target as FetchHandler

        val installationIdTask = context as Task<*>

        // The installation ID task is checked first, so if both tasks failed, the error names the
        // ID failure.
        if (!installationIdTask.isSuccessful) {
            return Tasks.forException<Any>(FetchClientException(
                "Firebase Installations failed to get installation ID for fetch.",
                installationIdTask.exception))
        }

        val tokenTask = argument as Task<*>

        if (!tokenTask.isSuccessful) {
            return Tasks.forException<Any>(FetchClientException(
                "Firebase Installations failed to get installation auth token for fetch.",
                tokenTask.exception))
        }

        // Both results are read only after both success checks, so neither cast runs on a failed
        // task.
        val installationId = installationIdTask.result as String
        val token = (tokenTask.result as InstallationToken).token
        try {
            val fetchResult = fetchHandler.fetch(
                installationId,
                token,
                date,
                requestParams)

            // Status 0 puts the configs into the cache and chains a SuccessTaskCallback on the
            // handler's executor. Any other status returns the fetch result directly and leaves
            // the cache alone.
            return if (fetchResult.status == 0) {
                fetchHandler.cache
                    .put(fetchResult.configs)
                    .onSuccessTask(
                        fetchHandler.executor, SuccessTaskCallback(fetchResult, 11))
            } else {
                Tasks.forResult(fetchResult)
            }
        } catch (e: FetchException) {
            // A FetchException becomes a failed task. Other exceptions escape the continuation.
            return Tasks.forException<Any>(e)
        }
    }
}

// handleMenuSelection branches
            R.id.nav_management -> {
                // The drawer call runs before the check, so it happens whether or not the dialog
                // is shown.
                binding.drawerLayout.d(false)
                // Showing a DialogFragment after its host's state is saved throws
                // IllegalStateException, so the dialog appears only while the fragment is added
                // and its state is not saved.
                if (fragment.isAdded && !fragment.isStateSaved) {
                    // The class name is used as the fragment tag, so the child fragment manager
                    // can look the dialog up by it.
                    ManagementDialog().show(fragment.childFragmentManager, ManagementDialog::class.java.getName())
                }
            }
