/*
 * Runs a camera screen that binds a preview plus either a still-capture or a video use case to the
 * view lifecycle, lays weather overlays and stickers over the preview, and hands each finished
 * photo or video to the editor. The camera provider is requested in onViewCreated through a
 * provider-ready listener, and rebindCameras rebuilds both use cases from cameraState, whose
 * LiveData fields also feed the observers registered in onCreateView. A capture tap either saves a
 * still picture to the media store or starts or stops a recording whose events come back through
 * accept. A successful photo or video stores its URI in editorViewModel and posts an editor
 * ModeEvent. EventBus handlers only run between onStart and onStop, and the overlay mode and
 * stickers are copied into cameraState on stop and restored on start.
 */
package app.camera.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.Trace
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.google.android.gms.maps.model.LatLng

import dagger.hilt.android.AndroidEntryPoint

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.EditorViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.ads.AdsRepository
import analytics.api.AnalyticsCenter
import app.premium.BillingManager
import androidx.core.util.Consumer
import androidx.core.view.allViews
import camera2.CaptureRequestOptions
import cameracore.CameraUseCase
import cameracore.CaptureException
import cameracore.LensSelector
import cameracore.PreviewCase
import cameracore.PreviewConfigBuilder
import cameracore.StillCapture
import cameracore.StillCaptureBuilder
import cameracore.VideoOutputBuilder
import camerainit.ProviderReadyListener
import cameraimpl.ConfigValidator
import cameraimpl.FrozenConfig
import cameraimpl.LensFacingFilter
import cameraimpl.OptionPriority
import cameraimpl.PreviewOptions
import cameraimpl.StillCaptureOptions
import camera.CameraMode
import camera.CameraState
import camera.ExposureMode
import camera.FacingMode
import camera.FlashMode
import checks.Checks
import android.util.Log
import pub.devrel.easypermissions.EasyPermissions
import androidx.core.content.PermissionChecker
import remoteconfig.RemoteConfig
import core.OutputFileOptions
import app.shared.TemperatureFormatter
import databinding.CameraFragmentBinding
import events.CaptureMode
import events.ModeEvent
import events.OverlaySelectedEvent
import events.PreferenceActionEvent
import events.PreferenceChangedEvent
import backstack.FragmentEventsListener
import futures.CameraProviderFutures
import language.LanguageSupport
import helpers.EventBusHelper
import app.location.LocationTracker
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity as HostActivity
import app.work.LoadingDialog
import app.binding.OverlayMode
import velratra.PhotoOverlayController
import app.snowflake.RecordingMode
import pools.ViewPools
import provider.BoundCamera
import provider.CameraLifecycleProvider
import quality.QualityChoice
import ee.ActivityResultListener
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import app.photo.filters.WeatherIconRepository
import skins.BitmapCache
import skins.SkinCatalogRepository
import skins.SkinsRepository
import stickers.ItemClickEvent
import app.hilt.fragment.OnMenuItemClickEvent
import app.hilt.fragment.StickerEditorFragment
import app.hilt.fragment.WidgetController
import support.CaptureMetadata
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import tasks.FragmentTask
import tools.ToolSelectedEvent
import tooltypes.ToolType
import tracing.TraceNames
import utils.ThreadChecks
import video.ActiveRecording
import video.AudioSpec
import video.FinalizeEvent
import video.MediaSpec
import video.MediaStoreOutput
import video.PendingRecord
import video.QualityFallback
import video.RecordEvent
import video.RecorderState
import video.RecorderTask
import video.VideoCase
import video.VideoOutputOptions
import video.VideoQuality
import video.VideoRecorder
import video.VideoSpec
import videoconfig.VideoCaseConfig

@AndroidEntryPoint
class CameraFragment5 : BaseHiltFragmentD(), ActivityResultListener, FragmentEventsListener, Consumer<RecordEvent>,
    StillCapture.OnImageSavedCallback {

    companion object

    @Inject lateinit var settings: AppSettings
    @Inject lateinit var session: Session
    @Inject lateinit var weatherIconRepository: WeatherIconRepository
    @Inject lateinit var skinCatalogRepository: SkinCatalogRepository
    @Inject lateinit var skinCatalogCache: BitmapCache
    @Inject lateinit var skinsRepository: SkinsRepository
    @Inject lateinit var remoteConfig: RemoteConfig
    /**
     * Not injected. onCreateView builds it from the parent fragment manager and remoteConfig,
     * before onStart registers the EventBus handlers (such as onToolSelected) that use it.
     */
    lateinit var navigation: TemperatureFormatter
    @Inject lateinit var myLocationManager: LocationTracker
    @Inject lateinit var billingRepository: BillingManager
    @Inject lateinit var adsRepository: AdsRepository

    /**
     * Set in onCreateView and cleared in onDestroyView. Every use goes through ?., so callbacks
     * that arrive without a view skip their view updates.
     */
    var binding: CameraFragmentBinding? = null

    /**
     * While null, rebindCameras neither unbinds nor binds anything, and sets camera to null if the
     * fragment is added.
     */
    var cameraProvider: CameraLifecycleProvider? = null
    /**
     * When null, rebindCameras keeps the plain lens selector and posts no VisibilityEvent.
     */
    var cameraExtensions: androidx.camera.extensions.ExtensionsManager? = null
    /**
     * Replaced on every rebindCameras call. onCaptureButtonClick casts it to StillCapture in photo
     * mode and to VideoCase in video mode; a failed cast skips the capture call or leaves the
     * recording null.
     */
    var currentUseCase: CameraUseCase? = null
    /**
     * Result of binding in rebindCameras. It is set to null there when there is no provider, and
     * left as it was while the fragment is not added.
     */
    var camera: BoundCamera? = null
    /**
     * Assigned when a recording starts, and null when the current use case is not a VideoCase. A
     * later capture tap during recording calls close() on it.
     */
    var activeRecording: ActiveRecording? = null
    /**
     * Starts with finished set. Starting a recording clears finished before start() is called. A
     * stop tap during recording closes the recording only once finished is true again; otherwise
     * it shows the wait toast.
     */
    val recordingTimer = CountdownFlagTimer(3000, 1000, 0).apply {
        finished = true
    }

    /**
     * Taken from dataViewModel.preferenceLiveData in onCreateView. rebindCameras reads mode,
     * facing, flash, exposure and adjusting from it, and its plain overlayMode field carries the
     * overlay state from onStop to onStart.
     */
    lateinit var cameraState: CameraState

    /**
     * Locked when a recording starts and unlocked on that recording's FinalizeEvent in accept, so
     * each lock pairs with one unlock.
     */
    lateinit var orientationManager: LoadingDialog
    /**
     * Created in onCreateView after the aspect-ratio observer that uses it is registered. LiveData
     * only dispatches once the view lifecycle is started, and by then this field is set.
     */
    lateinit var overlayManager: PhotoOverlayController
    /**
     * Holds the sticker elements while a view exists. onStop writes its collected elements into
     * cameraState.stickers, and the next onCreateView loads them into the new instance.
     */
    lateinit var stickerManager: WidgetController

    /**
     * Resolved lazily on first access from the store, factory and extras that the three getter
     * lambdas return; onCreateView first reaches it through cameraState.
     */
    val dataViewModel by ViewModelLazy(
        DataViewModel::class,
        ActivityViewModelGetter(this, 3) as () -> ViewModelStore,
        ActivityViewModelGetter(this, 5) as () -> ViewModelProvider.Factory,
        ActivityViewModelGetter(this, 4) as () -> CreationExtras
    )

    /**
     * Resolved lazily like dataViewModel. Only the photo and video result paths write the output
     * URI and source type into it.
     */
    val editorViewModel by ViewModelLazy(
        EditorViewModel::class,
        ActivityViewModelGetter(this, 0) as () -> ViewModelStore,
        ActivityViewModelGetter(this, 2) as () -> ViewModelProvider.Factory,
        ActivityViewModelGetter(this, 1) as () -> CreationExtras
    )

    /**
     * Shown while a photo is being saved or a recording is being finalized; onImageSaved, accept
     * and showError hide it again.
     */
    fun showProgress() {
        binding?.container?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.VISIBLE
    }

    /**
     * Uses GONE, so both views take no layout space until showProgress runs again.
     */
    fun hideProgress() {
        binding?.container?.visibility = View.GONE
        binding?.progressBar?.visibility = View.GONE
    }

    /**
     * Handles still-capture failures. The progress overlay is hidden first, and the dialog only
     * appears when the fragment still has a context; otherwise only the stack trace is printed.
     */
    fun showError(exception: CaptureException) {
        hideProgress()
        exception.printStackTrace()
        context?.let {
            AlertDialog.Builder(it)
                .setMessage(exception.message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    /**
     * Runs on the posting thread, since no thread mode is given. Only an event whose permission
     * list includes CAMERA requests the camera provider again, with a listener that receives the
     * host activity and runs on the main executor.
     */
    @Subscribe
    fun onPermissionsGranted(event: PreferenceActionEvent) {
        if (event.permissions.contains(Manifest.permission.CAMERA)) {
            context?.let {
                val providerFuture = CameraProviderFutures.forContext(it)
                providerFuture.addListener(
                    ProviderReadyListener(providerFuture, this, requireActivity() as HostActivity, 6),
                    ContextCompat.getMainExecutor(it)
                )
            }
        }
    }

    /**
     * Sticky and delivered on the main thread, so a selection posted while the fragment was
     * stopped still arrives when onStart registers it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onOverlaySelected(event: OverlaySelectedEvent) {
        // Removing the sticky event makes each selection apply once instead of being replayed on
        // every later registration.
        EventBus.getDefault().removeStickyEvent(event)

        // Category and skin are compared separately. For example, with category A and skin s1
        // shown, an event for B and s1 reloads the B skin set at the current aspect ratio but
        // skips selectItem, because the skin name is unchanged.
        if (cameraState.overlayCategory.value != event.overlayId) {
            overlayManager.loadSkinSet(
                event.overlayId,
                cameraState.aspectRatio.value!!.value
            )
            cameraState.overlayCategory.setValue(event.overlayId)
        }

        if (cameraState.overlayName.value != event.skinId) {
            overlayManager.selectItem(event.overlayId, event.skinId)
            cameraState.overlayName.setValue(event.skinId)
        }
    }

    /**
     * Checks three things in order: the camera permission, then photo or video mode, and in video
     * mode the microphone permission and whether a recording is already running.
     */
    @Subscribe
    fun onCaptureButtonClick(event: CameraResultEvent) {
        context?.let { context ->
            if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
                // Photo mode goes straight to a still capture; any other mode value takes the
                // recording branch.
                if (cameraState.mode.value == CameraMode.Photo) {
                    // The file name comes from local time down to the millisecond, so taps in
                    // different milliseconds get distinct names.
                    val timestamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(Date())
                    val name = "IMG_$timestamp"
                    var mimeType = "image/jpeg"
                    // An image quality of -1 selects PNG; every other quality value saves JPEG.
                    if (settings.getImageQuality() == -1) {
                        mimeType = "image/png"
                    }
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    }
                    val metadata = CaptureMetadata(5, false).apply {
                        // Reads the same key_flip_horizontal preference that rebindCameras uses
                        // for preview mirroring, so the saved image's mirrored flag and the
                        // preview mirror mode come from one setting.
                        mirrored = (settings as SettingsStore).preferences.getBoolean("key_flip_horizontal", false)
                    }
                    // The image goes into the external images collection of the media store
                    // through the content resolver, with the display name and MIME type set above.
                    val outputFileOptions =
                        OutputFileOptions(
                            context.contentResolver,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values,
                            metadata,
                            1
                        )

                    (currentUseCase as? StillCapture)?.capture(
                        outputFileOptions,
                        ContextCompat.getMainExecutor(context),
                        this
                    )
                    // The progress overlay stays until onImageSaved hides it, or until onError
                    // hides it through showError.
                    showProgress()
                    (marker as AnalyticsCenter).getAnalytics("firebase")?.accept(null, "capture")
                } else {
                    // Recording needs RECORD_AUDIO even when audio is off in cameraState; without
                    // it, the microphone permission is requested instead.
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                        if (cameraState.isRecording.value == true) {
                            // A stop tap closes the recording only after the timer has finished.
                            // The progress overlay then stays until the FinalizeEvent reaches
                            // accept.
                            if (recordingTimer.finished) {
                                activeRecording?.close()
                                showProgress()
                            } else {
                                Toast.makeText(context, R.string.toast_wait, Toast.LENGTH_LONG).show()
                            }
                        } else {
                            // On the start path, the timer flag is cleared first so that an
                            // immediate second tap is refused. The particle view, isRecording and
                            // the orientation lock then switch to recording.
                            recordingTimer.finished = false
                            binding?.particleView?.setRecordingMode(RecordingMode.RECORDING)
                            cameraState.isRecording.setValue(true)
                            orientationManager.lock()
                            // The toolbar is hidden in a back-stack transaction named recording,
                            // which accept undoes with popBackStack on finalize. The step is
                            // skipped once state is saved, because committing then would throw.
                            if (isAdded && !isStateSaved) {
                                val fragmentManager = parentFragmentManager
                                val toolbarFragment =
                                    fragmentManager
                                        .findFragmentByTag(ToolbarFragment::class.java.name)
                                if (toolbarFragment != null) {
                                    val fragmentTransaction =
                                        fragmentManager.beginTransaction()
                                    fragmentTransaction.setCustomAnimations(R.anim.camera_toolbar_in, R.anim.camera_toolbar_out, R.anim.camera_toolbar_in, R.anim.camera_toolbar_out)
                                    fragmentTransaction.hide(toolbarFragment)
                                    fragmentTransaction.addToBackStack("recording")
                                    fragmentTransaction.commit()
                                }
                            }
                            // Video files get a TMP_VID_ prefix, the same millisecond timestamp
                            // format and an .mp4 extension.
                            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(Date())
                            val movie = "TMP_VID_$timestamp.mp4"

                            val contentResolver = context.contentResolver
                            val collectionUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            Checks.requireNonNull(contentResolver, "Content resolver can't be null.")
                            Checks.requireNonNull(collectionUri, "Collection Uri can't be null.")
                            if (VideoOutputOptions.DEFAULT_CONTENT_VALUES == null) {
                                throw NullPointerException("Null contentValues")
                            }
                            val values = ContentValues().apply {
                                put(MediaStore.MediaColumns.DISPLAY_NAME, movie)
                            }
                            val outputOptions = VideoOutputOptions(
                                MediaStoreOutput(0L, 0L, contentResolver, collectionUri, values)
                            )

                            // When the current use case is not a VideoCase, no recording request
                            // is made and activeRecording ends up null.
                            val videoCase = currentUseCase as? VideoCase
                            val recording: ActiveRecording?
                            if (videoCase != null) {
                                // The recorder comes from the video case's output, and the start
                                // sequence below works directly on its fields.
                                val recorder = videoCase.output() as VideoRecorder
                                val appContext = Checks.unwrapContext(context)
                                val withAudio: Boolean
                                if (cameraState.audioEnabled.value == true) {
                                    // Asking for audio without RECORD_AUDIO throws here instead of
                                    // silently recording without sound.
                                    if (PermissionChecker.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_DENIED) {
                                        throw SecurityException("Attempted to enable audio for recording but application does not have RECORD_AUDIO permission granted.")
                                    }
                                    Checks.check(
                                        "The Recorder this recording is associated to doesn't support audio.",
                                        (VideoRecorder.currentValue(recorder.mediaSpecSource) as MediaSpec).audioSpec.source != 0
                                    )
                                    withAudio = true
                                } else {
                                    withAudio = false
                                }
                                // Recording events are delivered on the main executor to this
                                // fragment's accept.
                                val mainExecutor = ContextCompat.getMainExecutor(context)
                                Checks.requireNonNull(mainExecutor, "Listener Executor can't be null.")

                                var recordingId = 0L
                                var existingRecord: PendingRecord? = null
                                var errorCode = 0
                                var startError: IOException? = null
                                // The id bump, the state read and the hand-off of the pending
                                // record all run under recorder.lock, so other code holding that
                                // lock cannot interleave with them.
                                synchronized(recorder.lock) {
                                    // The id is bumped before the state is examined, so a refused
                                    // start still uses one up. With lastRecordingId 7, this
                                    // attempt gets 8 whether or not it goes ahead.
                                    recordingId = recorder.lastRecordingId + 1L
                                    recorder.lastRecordingId = recordingId
                                    when (recorder.state.ordinal) {
                                        // These ordinals let a new recording be prepared. Only
                                        // IDLING also requires that no active or pending record
                                        // remains.
                                        0, 3, 6, 7, 8 -> {
                                            if (recorder.state == RecorderState.IDLING) {
                                                Checks.check(
                                                    "Expected recorder to be idle but a recording is either pending or in progress.",
                                                    recorder.activeRecord == null && recorder.pendingRecord == null
                                                )
                                            }
                                            // errorCode is preset to 5 and cleared only after
                                            // prepare and the state change succeed. When prepare
                                            // throws an IOException, errorCode stays 5 and the
                                            // exception is kept for the failure path below.
                                            errorCode = 5
                                            try {
                                                val pendingRecord =
                                                    PendingRecord(outputOptions, mainExecutor, this, withAudio, recordingId)
                                                pendingRecord.prepare(appContext)
                                                recorder.pendingRecord = pendingRecord
                                                // Every state that reaches this point moves to
                                                // PENDING_RECORDING. From IDLING or ERROR, a
                                                // RecorderTask with a different task code is also
                                                // queued on the sequential executor.
                                                when (recorder.state) {
                                                    RecorderState.IDLING -> {
                                                        recorder.updateState(RecorderState.PENDING_RECORDING)
                                                        recorder.sequentialExecutor.execute(RecorderTask(recorder, 0))
                                                    }
                                                    RecorderState.ERROR -> {
                                                        recorder.updateState(RecorderState.PENDING_RECORDING)
                                                        recorder.sequentialExecutor.execute(RecorderTask(recorder, 1))
                                                    }
                                                    else -> recorder.updateState(RecorderState.PENDING_RECORDING)
                                                }
                                                errorCode = 0
                                            } catch (e: IOException) {
                                                startError = e
                                            }
                                        }
                                        // Ordinals 1 and 2 pick up the existing pending record,
                                        // which makes the check below refuse the new start.
                                        1, 2 -> existingRecord = recorder.pendingRecord!!
                                        // Ordinals 4 and 5 pick up the active record for the same
                                        // check.
                                        4, 5 -> existingRecord = recorder.activeRecord
                                    }
                                }
                                // The refusal is thrown after the synchronized block, once the
                                // lock has been released.
                                if (existingRecord != null) {
                                    throw IllegalStateException("A recording is already in progress. Previous recordings must be stopped before a new recording can be started.")
                                }
                                // For example, if prepare threw, errorCode is 5: a fresh
                                // PendingRecord with the same id is failed on the recorder, and
                                // the returned ActiveRecording has its flag set to true. When
                                // errorCode is 0, the flag is false.
                                recording = if (errorCode != 0) {
                                    Log.w(
                                        "Recorder",
                                        "Recording was started when the Recorder had encountered error $startError"
                                    )
                                    recorder.failRecording(
                                        PendingRecord(outputOptions, mainExecutor, this, withAudio, recordingId),
                                        errorCode,
                                        startError
                                    )
                                    ActiveRecording(recorder, recordingId, outputOptions, true)
                                } else {
                                    ActiveRecording(recorder, recordingId, outputOptions, false)
                                }
                            } else {
                                recording = null
                            }
                            activeRecording = recording

                            // Each view under the overlay's current view is handed to one
                            // FragmentTask instance.
                            overlayManager.currentView?.let {
                                it.allViews.forEach(FragmentTask(this, 13))
                            }
                            // Photos and recordings log the same capture event whenever the
                            // analytics lookup returns a channel.
                            recordingTimer.start()
                            (marker as AnalyticsCenter).getAnalytics("firebase")?.accept(null, "capture")
                        }
                    } else {
                        // Without the microphone permission no recording starts, and the request
                        // carries the microphone rationale string.
                        val permissionRationale = getString(R.string.permission_microphone)
                        EasyPermissions.requestPermissions(this, permissionRationale, 3421, Manifest.permission.RECORD_AUDIO)
                    }
                }
            } else {
                // Without the camera permission neither mode runs. Only the permission request is
                // made, and onPermissionsGranted asks for the camera provider when a later event
                // lists CAMERA.
                val permissionRationale = getString(R.string.permission_camera)
                EasyPermissions.requestPermissions(
                    this,
                    permissionRationale,
                    111,
                    Manifest.permission.CAMERA
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Colors the status bar on each fragment creation; this is skipped when no activity is
        // attached.
        activity?.let {
            it.window.statusBarColor = ContextCompat.getColor(it, R.color.cinder)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentManager = parentFragmentManager
        // navigation must exist before overlayManager is built below, since it is passed into that
        // controller.
        navigation = TemperatureFormatter(fragmentManager, remoteConfig)

        return CameraFragmentBinding.inflate(inflater, container, false).apply {
            binding = this

            // Preloading, clearing Glide's memory cache and emptying both view pools all happen
            // before any overlay views are built in this method.
            adsRepository.preload(activity)
            com.bumptech.glide.Glide.get(root.context).clearMemory()
            ViewPools.primaryPool?.clear()
            ViewPools.secondaryPool?.clear()
            orientationManager = LoadingDialog(requireActivity())

            (session as SessionStore).preferencesLazy.value

            // cameraState has to be assigned before any observer below is registered, because each
            // registration reads its fields.
            cameraState = dataViewModel.preferenceLiveData

            // Re-emit the current mode so that observers get the latest value
            cameraState.mode.postValue(cameraState.mode.value)
            // One observer instance watches six camera settings, so a change to any of them
            // reaches the same handler.
            val configObserver = OverlayObserver(this@CameraFragment5, 1)
            cameraState.mode.observe(viewLifecycleOwner, configObserver)
            cameraState.facing.observe(viewLifecycleOwner, configObserver)
            cameraState.audioEnabled.observe(viewLifecycleOwner, configObserver)
            cameraState.flashMode.observe(viewLifecycleOwner, configObserver)
            cameraState.adjusting.observe(viewLifecycleOwner, configObserver)
            cameraState.exposureMode.observe(viewLifecycleOwner, configObserver)
            // An aspect-ratio change reloads the skin set of the current category at the new
            // ratio.
            cameraState.aspectRatio.observe(viewLifecycleOwner) { entry ->
                overlayManager.loadSkinSet(
                    cameraState.overlayCategory.value,
                    entry.value
                )
            }

            // The controller pages overlay widgets in widgetPager and receives the billing,
            // weather, session, location and navigation objects it works with.
            overlayManager = PhotoOverlayController(
                requireActivity(),
                billingRepository,
                widgetPager,
                null,
                settings,
                dataViewModel,
                weatherIconRepository,
                session,
                marker,
                navigation,
                skinCatalogRepository,
                skinsRepository,
                myLocationManager
            )

            overlayManager.dragHelper.topListeners.add(TouchHandler(this@CameraFragment5, this, 0))
            overlayManager.itemListener = ViewItemLogger(this@CameraFragment5, this, 0)
            // Loads the category stored in cameraState at the stored aspect ratio, then selects
            // the stored item. aspectRatio must already hold a value, or the !! throws.
            overlayManager.loadSkinSet(
                cameraState.overlayCategory.value,
                cameraState.aspectRatio.value!!.value
            )
            overlayManager.selectItem(
                cameraState.overlayCategory.value,
                cameraState.overlayName.value
            )

            // The indicator follows widgetPager, the same pager the overlay controller fills.
            pageIndicator.setViewPager(widgetPager)

            stickerManager = WidgetController(
                requireActivity(), stickerController, settings, dataViewModel, weatherIconRepository, session
            )

            // The editor may already be attached, for example after recreation. onFragmentAttached
            // skips the flag until stickerManager exists, so it is recomputed here.
            stickerManager.touchEnabled = attachedFragments().any { it is StickerEditorFragment }

            // Stickers saved into cameraState by onStop are loaded into the new controller; when
            // none were saved, nothing is loaded.
            cameraState.stickers.value?.also {
                stickerManager.loadElements(it)
            }

            // The view model's particle manager is activated before it is attached, and the view
            // starts in the non-recording mode.
            particleView.setParticleManager(dataViewModel.particlesManager.apply {
                setActive(true)
            })
            particleView.setRecordingMode(RecordingMode.NONE)

            // One observer watches four search statuses and four current-weather streams, keyed by
            // slot names such as the default and past slots used when fetching below.
            val weatherObserver = OverlayObserver(this@CameraFragment5, 0)
            dataViewModel.getSearchStatus("default").observe(viewLifecycleOwner, weatherObserver)
            dataViewModel.getSearchStatus("past").observe(viewLifecycleOwner, weatherObserver)
            dataViewModel.getSearchStatus("second_places_weather_wars").observe(viewLifecycleOwner, weatherObserver)
            dataViewModel.getSearchStatus("secondary").observe(viewLifecycleOwner, weatherObserver)
            dataViewModel.getCurrentWeatherLiveData("default").observe(viewLifecycleOwner, weatherObserver)
            dataViewModel.getCurrentWeatherLiveData("past").observe(viewLifecycleOwner, weatherObserver)
            dataViewModel.getCurrentWeatherLiveData("past_weather_wars").observe(viewLifecycleOwner, weatherObserver)
            dataViewModel.getCurrentWeatherLiveData("present_weather_wars").observe(viewLifecycleOwner, weatherObserver)

            // Weather is fetched only on a fresh creation; after recreation nothing is fetched
            // here.
            if (savedInstanceState == null) {
                // A user-chosen session location also uses the session date: past weather goes to
                // the past slot and current weather to default.
                if (session.isSessionLocationFromUser()) {
                    val lat = session.getSessionLatitude()
                    val lon = session.getSessionLongitude()
                    val date = session.getSessionDate()

                    dataViewModel.fetchPastWeather("past", lat, lon, date)
                    dataViewModel.fetchWeather(lat, lon, "default")
                } else {
                    // Without a user-chosen location, the best known device location is used; when
                    // that is null, nothing is fetched.
                    myLocationManager.getBestLocation()?.also {
                        val lat = it.latitude
                        val lon = it.longitude
                        // Lowercases the device language and falls back to en when it is not
                        // supported. For example, fr stays fr only if LanguageSupport lists it,
                        // and any unlisted code becomes en.
                        val lang = Locale.getDefault().language.lowercase(Locale.ROOT).let { language ->
                            if (!LanguageSupport.supportedLanguages.contains(language)) "en" else language
                        }

                        dataViewModel.fetchWeather("default", lat, lon, lang)
                        dataViewModel.fetchWeather(lat, lon, "default")
                    }
                }
            }
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        // The camera provider is requested once the view exists, and its listener runs on the main
        // executor with the view's context.
        val providerFuture = CameraProviderFutures.forContext(context)
        val executor = ContextCompat.getMainExecutor(context)
        providerFuture.addListener(ProviderReadyListener(context, providerFuture, this), executor)
    }

    override fun onStart() {
        super.onStart()
        // Registering here also delivers a pending sticky OverlaySelectedEvent; the overlay state
        // saved in onStop is then reapplied.
        EventBusHelper.register(this)
        binding?.particleView?.resumeAnimation()
        overlayManager.applyState(cameraState.overlayMode)
    }

    override fun onStop() {
        // Unregisters first so that no EventBus handler runs during teardown. The overlay mode and
        // current stickers are then copied into cameraState for onStart and the next onCreateView.
        EventBusHelper.unregister(this)
        cameraState.apply {
            overlayMode = overlayManager.state
            stickers.setValue(stickerManager.collectElements())
        }
        binding?.particleView?.pauseAnimation()
        super.onStop()
    }

    override fun onDestroyView() {
        // The controllers drop their selection, container and resources before binding is cleared,
        // because they hold views from this binding.
        stickerManager.clearSelection()
        stickerManager.container = null
        overlayManager.release()
        binding?.particleView?.release()
        binding = null
        super.onDestroyView()
    }

    /**
     * Must run on the main thread, which the unbind step checks. Every bound use case is released
     * before the new preview and capture use cases are built from cameraState.
     */
    fun rebindCameras() {
        cameraProvider?.let {
            Trace.beginSection(TraceNames.truncate("CX:unbindAll"))
            try {
                ThreadChecks.checkMainThread()
                CameraLifecycleProvider.setOperatingMode(it, 0)
                it.cameraRepository.releaseAll()
            } finally {
                Trace.endSection()
            }
        }

        // An unset exposure mode is treated as Auto.
        val captureMode = when (cameraState.exposureMode.value) {
            null, ExposureMode.Auto -> CaptureRequest.CONTROL_AWB_MODE_AUTO
            ExposureMode.Daylight -> CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT
            ExposureMode.Incandescent -> CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT
            ExposureMode.Shade -> CaptureRequest.CONTROL_AWB_MODE_SHADE
            ExposureMode.Fluorescent -> CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT
        }

        // Preview mirroring follows key_flip_horizontal only on Android TIRAMISU (API 33) and
        // later; older versions skip the mirror option.
        val previewBuilder = PreviewConfigBuilder(0)
        val flipHorizontal = if ((settings as SettingsStore).preferences.getBoolean("key_flip_horizontal", false)) 1 else 0
        val previewOptions = previewBuilder.mutableConfig
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            previewOptions.put(PreviewOptions.MIRROR_MODE, flipHorizontal)
        }
        // White balance goes in as a capture-request option with ALWAYS_OVERRIDE priority, using
        // the mode picked above.
        previewOptions.putWithPriority(
            CaptureRequestOptions.keyOption(CaptureRequest.CONTROL_AWB_MODE),
            OptionPriority.ALWAYS_OVERRIDE,
            captureMode
        )
        val previewConfig = previewBuilder.buildConfig()
        // The built config is validated before the preview use case is made from it.
        ConfigValidator.validate(previewConfig)
        val previewUseCase = PreviewCase(previewConfig)
        previewUseCase.executor = PreviewCase.DEFAULT_EXECUTOR
        // Without a binding, the preview gets no surface provider.
        binding?.let {
            previewUseCase.attachSurfaceProvider(it.previewView.surfaceProvider)
        }

        // Front maps to lens facing 0; Back and an unset facing both map to 1.
        val lensFacing = if (cameraState.facing.value == FacingMode.Front) 0 else 1
        val lensFilters = LinkedHashSet<LensFacingFilter>()
        Checks.check("The specified lens facing is invalid.", lensFacing != -1)
        lensFilters.add(LensFacingFilter(lensFacing))
        var cameraSelector = LensSelector(lensFilters)

        // The extension-enabled selector replaces the plain one only when the extension is
        // available and adjusting is true. The VisibilityEvent reports availability whatever
        // adjusting is.
        cameraExtensions?.let {
            val isSupported = it.isExtensionAvailable(cameraSelector)
            if (isSupported) {
                if (cameraState.adjusting.value == true) {
                    cameraSelector = it.getExtensionEnabledCameraSelector(cameraSelector)
                }
            }
            EventBus.getDefault().post(VisibilityEvent(isSupported, true, true))
        }

        val useCase: CameraUseCase
        // Video mode builds a recorder-backed VideoCase; any other mode builds a still capture.
        if (cameraState.mode.value == CameraMode.Video) {
            // The quality selector offers only the chosen quality, with a fallback built from it.
            // The other video spec fields are copied from a default-built spec before the selector
            // is replaced.
            val quality = if (settings.isHighQualityVideo()) VideoQuality.HIGH else VideoQuality.STANDARD
            val encoderFactory = VideoRecorder.DEFAULT_ENCODER_FACTORY
            val audioSpec = AudioSpec.builder().build()
            val videoSpec = VideoSpec.builder().build()
            val fallback = QualityFallback(quality, 4)
            Checks.require("Invalid quality: $quality", VideoQuality.ALL.contains(quality))
            val qualityChoice = QualityChoice(Collections.singletonList(quality), fallback)
            val specBuilder = VideoSpec.builder()
            specBuilder.qualitySelector = videoSpec.qualitySelector
            specBuilder.frameRate = videoSpec.frameRate
            specBuilder.bitrate = videoSpec.bitrate
            specBuilder.aspectRatio = videoSpec.aspectRatio
            specBuilder.qualitySelector = qualityChoice
            // The same default encoder factory is passed for both encoder factory parameters.
            val recorder = VideoRecorder(MediaSpec(specBuilder.build(), audioSpec, -1), encoderFactory, encoderFactory)
            val videoBuilder = VideoOutputBuilder(recorder)
            useCase = VideoCase(VideoCaseConfig(FrozenConfig.copyOf(videoBuilder.options)))
        } else {
            // FlashMode On maps to 1 and Auto to 2; any other value, including unset, maps to 0.
            val flashMode = when (cameraState.flashMode.value) {
                FlashMode.On -> 1
                FlashMode.Auto -> 2
                else -> 0
            }
            val captureBuilder = StillCaptureBuilder()
            captureBuilder.options.put(StillCaptureOptions.FLASH_MODE, flashMode)
            useCase = captureBuilder.build()
        }

        // Binding happens only while the fragment is added. Otherwise camera keeps its old value,
        // but currentUseCase is still replaced below.
        if (isAdded) {
            val provider = cameraProvider
            camera = if (provider != null) {
                val owner = viewLifecycleOwner
                val useCases = arrayOf<CameraUseCase>(previewUseCase, useCase)
                Trace.beginSection(TraceNames.truncate("CX:bindToLifecycle"))
                try {
                    // The concurrent mode is read from the runtime's camera factory. A runtime
                    // without a factory throws, and mode 2 refuses single-camera binding.
                    var concurrentMode = 0
                    val runtime = provider.runtime
                    if (runtime != null) {
                        val factory = runtime.cameraFactory
                            ?: throw IllegalStateException("CameraX not initialized yet.")
                        concurrentMode = factory.concurrentState.mode
                    }
                    if (concurrentMode == 2) {
                        throw UnsupportedOperationException("bindToLifecycle for single camera is not supported in concurrent camera mode, call unbindAll() first")
                    }
                    // The provider is switched to operating mode 1 before both use cases are bound
                    // to viewLifecycleOwner with the chosen selector.
                    CameraLifecycleProvider.setOperatingMode(provider, 1)
                    provider.bind(owner, cameraSelector, emptyList(), *useCases)
                } finally {
                    Trace.endSection()
                }
            } else {
                null
            }
        }
        currentUseCase = useCase
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Only request code 1463 with RESULT_OK and non-null data updates the overlay overrides;
        // stickerManager is given every result, whatever its code.
        when (requestCode) {
            1463 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.getString("location")?.let {
                        cameraState.overrides.location = it
                    }

                    // Int.MAX_VALUE marks a missing temperature. A bundle without the key leaves
                    // the override untouched, while 0 or a negative value is stored.
                    data.getInt("temperature", Int.MAX_VALUE).let {
                        if (it != Int.MAX_VALUE) {
                            cameraState.overrides.temperature = it
                        }
                    }

                    data.getString("weather")?.let {
                        cameraState.overrides.weather = it
                    }

                    (data.getParcelable<Parcelable>("position") as? LatLng)?.also {
                        // A new position also becomes the session location before current weather
                        // is fetched into the default slot.
                        session.setSessionLocation(it.latitude, it.longitude)
                        dataViewModel.fetchWeather(it.latitude, it.longitude, "default")
                    }

                    (data.getParcelable<Parcelable>("secondary_position") as? LatLng)?.also {
                        // The secondary position only refreshes the secondary weather slot and
                        // leaves the session location alone.
                        dataViewModel.fetchWeather(it.latitude, it.longitude, "secondary")
                    }

                    data.getString("text")?.let {
                        cameraState.overrides.text = it
                    }

                    data.getString("emoji_text")?.also {
                        cameraState.overrides.emojiText = it
                    }

                    // All pager views are rebound so they show the changed overrides.
                    overlayManager.pagerAdapter.bindAllViews()
                }
            }
        }
        stickerManager.onFragmentResult(requestCode, resultCode, data)
    }

    override fun onFragmentAttached(fragment: Fragment) {
        // Only StickerEditorFragment attachments change anything here.
        if (fragment is StickerEditorFragment) {
            if (::stickerManager.isInitialized) {
                stickerManager.touchEnabled = true
            }
        }
    }

    override fun onFragmentDetached(fragment: Fragment) {
        // When the sticker editor leaves while this fragment is visible, sticker touch is turned
        // off, the stickers are refreshed and the overlay is shown again, undoing a menu_overview
        // hide.
        if (isVisible && fragment is StickerEditorFragment) {
            stickerManager.touchEnabled = false
            stickerManager.refresh()

            overlayManager.currentView?.also {
                it.visibility = View.VISIBLE
            }
        }

        // When a ToolbarFragment leaves, an ADVANCED_ON overlay drops to ADVANCED_OFF. The
        // isInitialized check covers detaches that come before onCreateView.
        if (!isDetached && fragment is ToolbarFragment) {
            if (::overlayManager.isInitialized && overlayManager.state == OverlayMode.ADVANCED_ON) {
                overlayManager.applyState(OverlayMode.ADVANCED_OFF)
            }
        }
    }

    @Subscribe
    fun onToolSelected(event: ToolSelectedEvent) {
        // TRANSFORM opens its own screen; ORDER, EDIT, STYLE and TWEAK open the shared tool screen
        // with their type.
        when (event.tool.type) {
            null, ToolType.RATIO, ToolType.COLOR -> {
                // Ignore
            }

            ToolType.TRANSFORM -> {
                navigation.openTransform()
            }

            ToolType.ORDER, ToolType.EDIT, ToolType.STYLE, ToolType.TWEAK -> {
                navigation.openTool(event.tool.type)
            }
        }

    }

    @Subscribe
    fun onStickerMenuItemClick(event: OnMenuItemClickEvent) {
        when (event.menuItemId) {
            R.id.menu_editor_close -> {
                stickerManager.clearSelection()
            }

            R.id.menu_sticker_close -> {
                if (isAdded) {
                    // Closing the sticker menu pops the back stack only while the fragment is
                    // added.
                    parentFragmentManager.popBackStack()
                }
            }

            R.id.menu_overview -> {
                overlayManager.currentView?.also {
                    // Toggles between VISIBLE and INVISIBLE, so the overlay keeps its layout
                    // space; a view that is GONE becomes VISIBLE.
                    it.visibility = if (it.visibility == View.VISIBLE)
                        View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }

    @Subscribe
    fun onStickerSelected(event: ItemClickEvent) {
        // The attributes are copied into a new LinkedHashMap that keeps their order, so the
        // controller gets its own map rather than the event's. The unchecked cast only retypes the
        // values as Any.
        @Suppress("UNCHECKED_CAST")
        stickerManager.addElement(LinkedHashMap(event.attributes) as LinkedHashMap<String, Any>)
    }

    @Subscribe
    fun onSubscriptionUpdate(event: PreferenceChangedEvent) {
        val controller = overlayManager
        val isPremium = billingRepository.isPremium()
        val adapter = controller.pagerAdapter
        // Premium status sets the pager's compact mode, and notifyDataSetChanged redraws the pages
        // with it.
        adapter.compactMode = isPremium
        adapter.notifyDataSetChanged()
    }

    /** A photo is in the media store: it goes to the editor, as a finished video does. */
    override fun onImageSaved(outputFileResults: StillCapture.OutputFileResults) {
        // Progress hides first; then the saved URI and source type go to editorViewModel, and the
        // overlay state is saved into the editor state.
        hideProgress()
        editorViewModel.photoUri = outputFileResults.savedUri.toString()
        editorViewModel.sourceType = "taken_photo"
        overlayManager.saveState(editorViewModel.state)
        // The switch to the editor is posted only while the fragment is resumed; otherwise the URI
        // stays in editorViewModel with no mode change.
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            EventBus.getDefault().post(ModeEvent(CaptureMode.EDITOR, true))
        }
    }

    /**
     * Still-capture failures hide progress and show their message through showError.
     */
    override fun onError(exception: CaptureException) = showError(exception)

    override fun accept(videoEvent: RecordEvent) {
        // Only FinalizeEvent is handled; other recording events pass through with no effect here.
        if (videoEvent is FinalizeEvent) {
            hideProgress()
            binding?.particleView?.setRecordingMode(RecordingMode.NONE)
            // Popping the back stack undoes the recording transaction that hid the toolbar. The
            // pop is skipped once state is saved, where it would throw.
            if (isAdded && !isStateSaved) {
                parentFragmentManager.popBackStack()
            }
            // isRecording and the orientation lock are reset for both successful and failed
            // recordings.
            cameraState.isRecording.setValue(false)
            orientationManager.unlock()
            // A nonzero error code shows the cause's message in a dialog. Only errorCode 0 hands
            // the video to the editor, with the same taken_photo source type a still photo gets.
            if (videoEvent.errorCode != 0) {
                context?.also {
                    AlertDialog.Builder(it)
                        .setMessage(videoEvent.cause?.message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            } else {
                editorViewModel.photoUri = videoEvent.outputResults.uri.toString()
                editorViewModel.sourceType = "taken_photo"
                overlayManager.saveState(editorViewModel.state)
                // As with photos, the editor switch is posted only while the fragment is resumed.
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    EventBus.getDefault().post(ModeEvent(CaptureMode.EDITOR, true))
                }
            }
        }
    }
}
