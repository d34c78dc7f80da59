/*
 * Shows a live camera preview under swipeable weather overlay pages, stickers and particles, and
 * turns event-bus messages into captures, overlay changes and tool navigation. onCreateView looks
 * up every required child view, builds a CameraBinding, creates the overlay and sticker
 * controllers around it, and starts weather fetches. onStart copies the camera settings held in
 * the shared CameraState LiveData onto the CameraView and registers for bus events. onStop writes
 * the overlay mode and stickers back into that state and undoes the wiring. onDestroyView releases
 * the controllers and clears the binding, which is why most view access goes through binding?.
 */
package app.camera.ui

import location.GeoCoordinates
import language.LanguageSupport
import app.hilt.fragment.OnMenuItemClickEvent
import app.hilt.fragment.StickerEditorFragment
import app.hilt.fragment.WidgetController
import pub.devrel.easypermissions.EasyPermissions
import app.ads.AdsRepository
import stickers.ItemClickEvent
import analytics.api.AnalyticsRegistry
import app.work.LoadingDialog
import remoteconfig.RemoteConfig
import remoteconfig.RemoteConfigHelper
import velratra.PhotoOverlayController
import skins.BitmapCache
import skins.SkinCatalogRepository
import skins.SkinsRepository
import androidx.viewbinding.ViewBindings
import helpers.EventBusHelper
import pools.ViewPools
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import app.photo.filters.WeatherIconRepository
import camera.AppCompatMode
import tools.ToolSelectedEvent
import events.OverlaySelectedEvent
import events.PreferenceChangedEvent
import app.snowflake.RecordingMode
import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Space
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.controls.Mode
import com.viewpagerindicator.CirclePageIndicator
import ee.ActivityResultListener
import backstack.FragmentEventsListener
import app.premium.BillingManager
import java.util.Locale
import kotlin.collections.IndexedValue
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.particle.ParticleView
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import mobi.cylerix.photoweather.viewpager.api.MyViewPager
import app.location.LocationTracker
import app.shared.TemperatureFormatter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.media.store.MediaStoreHelper
import s.CameraBinding
import camera.CameraState
import camera.CameraMode
import camera.FacingMode
import camera.FlashMode
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Grid
import image.filter.FlipFilter
import image.filter.ImageFilter
import app.binding.OverlayMode
import host.ViewPagerHost

class CameraFragment : BaseHiltFragmentE(), ActivityResultListener, FragmentEventsListener {

    /**
     * Non-null only between onCreateView and onDestroyView, so callbacks that may run outside that
     * window must allow for null.
     */
    var binding: CameraBinding? = null

    /**
     * A public lazy provider that editorViewModel delegates to, so both resolve to the same
     * activity-scoped instance.
     */
    val editorViewModelProvider = activityViewModels<EditorViewModel>()

    private val editorViewModel: EditorViewModel by editorViewModelProvider

    /**
     * Activity-scoped, so its weather data, particle manager and camera state are shared with any
     * fragment of the same activity that asks for it.
     */
    private val dataViewModel: DataViewModel by activityViewModels()

    /**
     * This field and the ones that follow, except navigation and cameraState, are never assigned
     * in this class. They must be set before onCreateView reads them, and reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var settings: AppSettings
    lateinit var session: Session
    lateinit var weatherIconRepository: WeatherIconRepository
    lateinit var skinCatalogRepository: SkinCatalogRepository
    lateinit var bitmapCache: BitmapCache
    lateinit var skinsRepository: SkinsRepository
    lateinit var remoteConfig: RemoteConfig
    /**
     * Rebuilt in each onCreateView from the parent fragment manager and remote config.
     * onToolSelected opens tools through it.
     */
    lateinit var navigation: TemperatureFormatter
    lateinit var myLocationManager: LocationTracker
    lateinit var billingRepository: BillingManager
    lateinit var adsRepository: AdsRepository
    /**
     * Taken from dataViewModel.preferenceLiveData in onCreateView. onStart maps its LiveData onto
     * the CameraView, and onStop saves the overlay mode and stickers into it.
     */
    lateinit var cameraState: CameraState
    /**
     * Stops a video from ending too soon. Starting a recording sets finished to false and starts a
     * 3000 ms countdown with 1000 ms ticks, and a stop request while finished is false only shows
     * a toast. It starts out finished, so nothing blocks before the first recording.
     */
    private val captureTimer: CountdownFlagTimer = CountdownFlagTimer(VIDEO_RECORDING_TIME_MS_3_SECONDS, 1000L, 1).apply {
        finished = true
    }
    private lateinit var permissionHelper: LoadingDialog
    /**
     * Created in onCreateView. onFragmentAttached checks isInitialized before using it, while the
     * other handlers assume the view was already created.
     */
    lateinit var overlayManager: PhotoOverlayController
    private lateinit var stickerManager: WidgetController
    /**
     * Added as a camera listener in onStart and removed in onStop. It is kept so that the same
     * instance can be removed.
     */
    private var photoSaveHandler: PhotoSaveHandler? = null

    /**
     * When a StickerEditorFragment attaches while this fragment is visible, sticker touch is
     * turned off, the selection is cleared and the current overlay page is shown. When a
     * ToolbarFragment attaches, an overlay in ADVANCED_ON drops to ADVANCED_OFF.
     */
    override fun onFragmentAttached(fragment: Fragment) {
        if (isVisible) {
            if (fragment is StickerEditorFragment) {
                stickerManager.touchEnabled = false
                stickerManager.clearSelection()
                overlayManager.currentView?.setVisibility(View.VISIBLE)
            }
        }
        if (!isDetached) {
            if (fragment is ToolbarFragment) {
                // The isInitialized check lets a toolbar attach before onCreateView has built the
                // controller.
                if (::overlayManager.isInitialized && overlayManager.state == OverlayMode.ADVANCED_ON) {
                    overlayManager.applyState(OverlayMode.ADVANCED_OFF)
                }
            }
        }
    }

    /**
     * Only a RESULT_OK result with request code 1463 and a bundle is applied, and each field is
     * copied only when it is present. Every result, whatever its code, still reaches the sticker
     * controller at the end.
     */
    override fun onResult(requestCode: Int, resultCode: Int, bundle: Bundle?) {
        if (requestCode == 1463 && resultCode == Activity.RESULT_OK && bundle != null) {
            bundle.getString("location")?.also { location ->
                cameraState.overrides.location = location
            }
            // Integer.MAX_VALUE marks a missing temperature. For example, a bundle without
            // "temperature" leaves the current override unchanged, and so does a sent value equal
            // to MAX_VALUE.
            bundle.getInt("temperature", Integer.MAX_VALUE).let { temperature ->
                if (temperature != Integer.MAX_VALUE) {
                    cameraState.overrides.temperature = temperature
                }
            }
            bundle.getString("weather")?.also { weather ->
                cameraState.overrides.weather = weather
            }
            // The position is kept only if the Parcelable is a LatLng. It then becomes the session
            // location and starts a weather fetch under the "default" key, but only while the
            // fragment has an activity.
            bundle.getParcelable<Parcelable>("position").let { parcelable ->
                parcelable as? LatLng
            }?.also { position ->
                activity?.let {
                    session.setSessionLocation(position.latitude, position.longitude)
                    dataViewModel.fetchWeather(position.latitude, position.longitude, "default")
                }
            }
            // A secondary position only starts a fetch under the "secondary" key, which
            // onCreateView observes. It leaves the session location unchanged.
            bundle.getParcelable<Parcelable>("secondary_position").let { parcelable ->
                parcelable as? LatLng
            }?.also { secondaryPosition ->
                dataViewModel.fetchWeather(secondaryPosition.latitude, secondaryPosition.longitude, "secondary")
            }
            bundle.getString("text")?.also { text ->
                cameraState.overrides.text = text
            }
            bundle.getString("emoji_text")?.also { emojiText ->
                cameraState.overrides.emojiText = emojiText
            }
            // All pages are rebound once, after every override is applied, so they show the new
            // values together.
            overlayManager.pagerAdapter.bindAllViews()
        }
        stickerManager.onFragmentResult(requestCode, resultCode, bundle)
    }

    companion object {
        /**
         * Length of the captureTimer countdown, the shortest time a recording runs before a stop
         * is accepted.
         */
        private const val VIDEO_RECORDING_TIME_MS_3_SECONDS = 3000L
    }

    /**
     * Turns sticker touch back on when a sticker editor leaves. The isInitialized check is needed
     * because stickerManager is only set in onCreateView.
     */
    override fun onFragmentDetached(fragment: Fragment) {
        if (fragment is StickerEditorFragment) {
            if (::stickerManager.isInitialized) {
                stickerManager.touchEnabled = true
            }
        }
    }

    /**
     * Without camera permission, this asks for it with request code 111 and does nothing else. In
     * picture mode it takes one photo. In video mode it also needs RECORD_AUDIO and then toggles
     * recording: starting begins captureTimer and logs the capture, and stopping is refused with a
     * toast until the timer's finished flag is true again.
     */
    @Subscribe
    fun onCaptureButtonClick(captureEvent: CameraResultEvent) {
        getContext()?.also { context ->
            if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
                val mode = binding?.camera?.mode
                if (mode == Mode.PICTURE) {
                    // CameraView applies its preview filters only to snapshots, so an active
                    // filter sends the capture down the snapshot path.
                    if (cameraState.filter.value != ImageFilter.NONE) {
                        binding?.also {
                            it.camera.takePictureSnapshot()
                        }
                    } else {
                        binding?.also {
                            it.camera.takePicture()
                        }
                    }
                    (marker as AnalyticsRegistry).getAnalytics("firebase")?.accept(null, "capture")
                } else {
                    // If RECORD_AUDIO is missing, permission is requested with code 3421 and
                    // nothing is recorded.
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                        // isTakingVideo decides whether this press stops a recording or starts
                        // one.
                        if (binding?.camera?.isTakingVideo == true) {
                            if (captureTimer.finished) {
                                binding?.also {
                                    it.camera.stopVideo()
                                }
                            } else {
                                getContext()?.also {
                                    Toast.makeText(it, R.string.toast_wait, Toast.LENGTH_LONG).show()
                                }
                            }
                        } else {
                            // If no file is available, nothing is recorded, but the timer still
                            // starts and the capture is still logged below.
                            val videoFile = MediaStoreHelper.getLegacyVideoFile()
                            if (videoFile != null) {
                                if (cameraState.filter.value != ImageFilter.NONE) {
                                    binding?.also {
                                        it.camera.takeVideoSnapshot(videoFile)
                                    }
                                } else {
                                    binding?.also {
                                        it.camera.takeVideo(videoFile)
                                    }
                                }
                            }
                            // finished is cleared before start, so a second press within the
                            // countdown gets the wait toast instead of stopping the video.
                            captureTimer.finished = false
                            captureTimer.start()
                            (marker as AnalyticsRegistry).getAnalytics("firebase")?.accept(null, "capture")
                        }
                    } else {
                        EasyPermissions.requestPermissions(this, getString(R.string.permission_microphone), 3421, Manifest.permission.RECORD_AUDIO)
                    }
                }

            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_camera), 111, Manifest.permission.CAMERA)
            }
        }
    }

    /**
     * Sets the status bar colour for the camera screen. This is skipped if there is no activity
     * yet.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        activity?.also { activity ->
            activity.window.apply {
                statusBarColor = ContextCompat.getColor(activity, R.color.cinder)
            }
        }
    }

    /**
     * Looks up each required child by ID in a fixed order. If one is missing, it throws an
     * exception that names the first missing ID, so a broken layout fails here and not later.
     * spaceTopCamera is not required, and logoView is required but not kept. Once every view
     * exists it builds the binding and the controllers. cameraState is set before the controllers
     * because they read it.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val view = layoutInflater.inflate(R.layout.fragment_camera, viewGroup, false)
        // Set by whichever branch first finds a null child. It is only read on failure, since
        // success returns early.
        val missingId: Int
        if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.cameraLayout) != null) {
            val camera = ViewBindings.findChildViewById<CameraView>(view, R.id.camera)
            if (camera != null) {
                val particleOverlayView = ViewBindings.findChildViewById<ParticleView>(view, R.id.particleOverlay)
                if (particleOverlayView != null) {
                    val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
                    if (progressBar != null) {
                        val loadingView = ViewBindings.findChildViewById<FrameLayout>(view, R.id.loadingView)
                        if (loadingView != null) {
                            val adViewContainer = ViewBindings.findChildViewById<Space>(view, R.id.spaceTopCamera)
                            val stickerOverlayView = ViewBindings.findChildViewById<FrameLayout>(view, R.id.stickerOverlay)
                            if (stickerOverlayView != null) {
                                val logoView = ViewBindings.findChildViewById<ImageView>(view, R.id.logoView)
                                if (logoView != null) {
                                    val viewPager = ViewBindings.findChildViewById<MyViewPager>(view, R.id.viewPager)
                                    if (viewPager != null) {
                                        val circleIndicator = ViewBindings.findChildViewById<CirclePageIndicator>(view, R.id.circleIndicator)
                                        if (circleIndicator != null) {
                                            // The inflated view itself becomes the binding's root.
                                            val constraintLayout = view as ConstraintLayout
                                            val cameraBinding = CameraBinding().apply {
                                                root = constraintLayout
                                                this.camera = camera
                                                this.particleOverlay = particleOverlayView
                                                this.progressBar = progressBar
                                                this.loadingView = loadingView
                                                this.stickerOverlay = stickerOverlayView
                                                this.viewPager = viewPager
                                            }
                                            this.binding = cameraBinding
                                            this.navigation = TemperatureFormatter(
                                                parentFragmentManager,
                                                remoteConfig
                                            )
                                            // Ads start loading on every view creation, using the
                                            // current activity.
                                            this.adsRepository.load(activity)
                                            // Clears Glide's memory cache and both view pools
                                            // before new overlay pages are built, which drops
                                            // cached bitmaps and pooled views.
                                            com.bumptech.glide.Glide.get(constraintLayout.context).clearMemory()
                                            ViewPools.primaryPool?.clear()
                                            ViewPools.secondaryPool?.clear()
                                            // This must come before the controllers below, because
                                            // loadSkinSet, selectItem and loadElements read from
                                            // cameraState.
                                            this.cameraState = this.dataViewModel.preferenceLiveData
                                            this.permissionHelper = LoadingDialog(requireActivity())
                                            (this.session as SessionStore).preferencesLazy.value
                                            // Each overlay mode sets which layers show. CAMERA_ON
                                            // shows stickers and the pager and hides the loading
                                            // view. CAMERA_OFF only hides stickers, and INVISIBLE
                                            // keeps their layout space. ADVANCED_ON shows the
                                            // loading view and removes the pager and stickers.
                                            // Other modes change nothing.
                                            this.overlayManager = PhotoOverlayController(requireActivity(), this.billingRepository, viewPager, null, this.settings, this.dataViewModel, this.weatherIconRepository, this.session, this.marker, this.navigation, this.skinCatalogRepository, this.skinsRepository, this.myLocationManager).apply {
                                                modeListeners.add { mode: OverlayMode ->
                                                    when (mode) {
                                                        OverlayMode.CAMERA_ON -> {
                                                            cameraBinding.stickerOverlay.visibility = View.VISIBLE
                                                            cameraBinding.viewPager.visibility = View.VISIBLE
                                                            cameraBinding.loadingView.visibility = View.GONE
                                                        }
                                                        OverlayMode.CAMERA_OFF -> {
                                                            cameraBinding.stickerOverlay.visibility = View.INVISIBLE
                                                        }
                                                        OverlayMode.ADVANCED_ON -> {
                                                            cameraBinding.loadingView.visibility = View.VISIBLE
                                                            cameraBinding.viewPager.visibility = View.GONE
                                                            cameraBinding.stickerOverlay.visibility = View.GONE
                                                        }
                                                        else -> Unit
                                                    }
                                                }
                                                // The settled page's skin becomes the camera state's (the editor opens on it).
                                                itemListener = ViewItemLogger(this@CameraFragment, cameraBinding, 1)
                                                // The two values the pager reports become the left
                                                // and right padding of both the preview and the
                                                // sticker layer, so the two stay lined up.
                                                viewPagerHost = ViewPagerHost { dx: Int, dy: Int ->
                                                    cameraBinding.camera.setPadding(dx, 0, dy, 0)
                                                    cameraBinding.stickerOverlay.setPadding(dx, 0, dy, 0)
                                                }
                                                // aspectRatio must already hold a value here, or the
                                                // !! throws. The skin set is loaded before the saved
                                                // overlay name is selected from it.
                                                loadSkinSet(cameraState.overlayCategory.value, cameraState.aspectRatio.value!!.value)
                                                selectItem(cameraState.overlayCategory.value, cameraState.overlayName.value)
                                            }
                                            // Connects the dot indicator to the pager's pages.
                                            circleIndicator.setViewPager(viewPager)
                                            // Touch starts enabled only if a StickerEditorFragment
                                            // is already attached. Saved stickers are restored
                                            // from cameraState, and none are restored when that
                                            // list is null.
                                            this.stickerManager = WidgetController(requireActivity(), stickerOverlayView, this.settings, this.dataViewModel, this.weatherIconRepository, this.session).apply {
                                                touchEnabled = attachedFragments()
                                                        .any { fragment -> fragment is StickerEditorFragment }
                                                cameraState.stickers.value?.let { list ->
                                                    this.loadElements(list)
                                                }
                                            }
                                            // The overlay draws from the shared particle manager,
                                            // with recording mode NONE.
                                            val particleManager = this.dataViewModel.particlesManager
                                            particleManager.setActive(true)
                                            particleOverlayView.apply {
                                                setParticleManager(particleManager)
                                                setRecordingMode(RecordingMode.NONE)
                                            }
                                            // Any place or weather update refreshes the overlays
                                            Observer<Any?> {
                                                overlayManager.pagerAdapter.bindAllViews()
                                            }.run {
                                                // One observer instance serves all eight sources. It
                                                // is tied to viewLifecycleOwner, so it stops when
                                                // the view is destroyed.
                                                this@CameraFragment.dataViewModel.getCurrentWeatherLiveData("default").observe(viewLifecycleOwner, this)
                                                this@CameraFragment.dataViewModel.getCurrentWeatherLiveData("past").observe(viewLifecycleOwner, this)
                                                this@CameraFragment.dataViewModel.getCurrentWeatherLiveData("second_places_weather_wars").observe(viewLifecycleOwner, this)
                                                this@CameraFragment.dataViewModel.getCurrentWeatherLiveData("secondary").observe(viewLifecycleOwner, this)
                                                this@CameraFragment.dataViewModel.getSearchStatus("default").observe(viewLifecycleOwner, this)
                                                this@CameraFragment.dataViewModel.getSearchStatus("past").observe(viewLifecycleOwner, this)
                                                this@CameraFragment.dataViewModel.getSearchStatus("past_weather_wars").observe(viewLifecycleOwner, this)
                                                this@CameraFragment.dataViewModel.getSearchStatus("present_weather_wars").observe(viewLifecycleOwner, this)
                                            }
                                            // Weather is fetched only on a fresh creation.
                                            // Restoring from saved state skips the fetch.
                                            if (bundle == null) {
                                                // A location the user chose fetches past weather for
                                                // the session date under "past", plus weather under
                                                // "default". Otherwise the best device location is
                                                // used, and if none is known nothing is fetched.
                                                if (session.isSessionLocationFromUser()) {
                                                    with(GeoCoordinates(session.getSessionLatitude(), session.getSessionLongitude())) {
                                                        val date = session.getSessionDate()
                                                        dataViewModel.apply {
                                                            fetchPastWeather("past", component1(), component2(), date)
                                                            fetchWeather(component1(), component2(), "default")
                                                        }
                                                    }
                                                } else {
                                                    myLocationManager.getBestLocation()?.also {
                                                        with(GeoCoordinates(it.latitude, it.longitude)) {
                                                            dataViewModel.apply {
                                                                // The device language is sent only if
                                                                // LanguageSupport lists it. For example, a language
                                                                // code missing from that list is sent as "en".
                                                                val language = Locale.getDefault().language.lowercase()
                                                                fetchCurrentWeather("default", component1(), component2(), if (!LanguageSupport.supportedLanguages.contains(language)) "en" else language)
                                                                fetchWeather(component1(), component2(), "default")
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                            return constraintLayout
                                        }
                                        missingId = R.id.circleIndicator
                                    } else {
                                        missingId = R.id.viewPager
                                    }
                                } else {
                                    missingId = R.id.logoView
                                }
                            } else {
                                missingId = R.id.stickerOverlay
                            }
                        } else {
                            missingId = R.id.loadingView
                        }
                    } else {
                        missingId = R.id.progressBar
                    }
                } else {
                    missingId = R.id.particleOverlay
                }
            } else {
                missingId = R.id.camera
            }
        } else {
            missingId = R.id.cameraLayout
        }
        val resources = view.resources
        // Reached only after a failed lookup. The message carries the resource name of missingId.
        throw NullPointerException("Missing required view with ID: ".plus(resources.getResourceName(missingId)))
    }

    /**
     * Releases what onCreateView built. The stickers lose their views and container, the overlay
     * controller and particle view are released, and then the binding is dropped before super.
     * stickerManager is not checked with isInitialized, so this expects onCreateView to have
     * finished.
     */
    override fun onDestroyView() {
        stickerManager.apply {
            removeAllViews()
            this.container = null
        }
        overlayManager.release()
        binding?.also {
            it.particleOverlay.release()
        }
        this.binding = null
        super.onDestroyView()
    }

    /**
     * A sticky event runs on the main thread, including the last one posted before registration in
     * onStart. Removing it straight away stops it from being replayed at the next registration.
     * Category and skin are each applied only when they differ from the current state, so picking
     * the current overlay again does nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onOverlaySelected(overlaySelectedEvent: OverlaySelectedEvent) {
        EventBus.getDefault().removeStickyEvent(overlaySelectedEvent)
        cameraState.overlayCategory.value.also { currentCategory ->
            with(overlaySelectedEvent.overlayId) {
                if (currentCategory != this) {
                    // The new category is loaded at the current aspect ratio before it is stored,
                    // and aspectRatio must be non-null here.
                    overlayManager.loadSkinSet(this, cameraState.aspectRatio.value!!.value)
                    cameraState.overlayCategory.setValue(this)
                }
            }
        }
        cameraState.overlayName.value.also { currentName ->
            with(overlaySelectedEvent.skinId) {
                if (currentName != this) {
                    overlayManager.selectItem(overlaySelectedEvent.overlayId, this)
                    cameraState.overlayName.setValue(this)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Remote config "camera_engine" wins when it says CAMERA1 or CAMERA2 in any letter case.
        // Otherwise the stored setting is used. Anything but NATARIO1_CAMERA2 maps to
        // Engine.CAMERA1. For example, "camera2" gives CAMERA2, and an unknown value such as
        // "legacy" falls back to the setting.
        val engineName = (remoteConfig as RemoteConfigHelper).getString("camera_engine").uppercase(Locale.ROOT)
        val engineType = if (engineName == "CAMERA1") {
            AppCompatMode.NATARIO1_CAMERA1
        } else if (engineName == "CAMERA2") {
            AppCompatMode.NATARIO1_CAMERA2
        } else {
            (settings as SettingsStore).getCameraEngine()
        }
        binding?.also {
            it.camera.setEngine(
                when (engineType) {
                    AppCompatMode.NATARIO1_CAMERA2 -> Engine.CAMERA2
                    else -> Engine.CAMERA1
                }
            )
        }
        // Posts its own value back, then forwards each value to
        // dataViewModel.updatePreviewLocation.
        cameraState.previewLocation.apply {
            postValue(value)
            observe(viewLifecycleOwner) { token ->
                dataViewModel.updatePreviewLocation(token)
            }
        }
        // Only IndexedValue entries reload the skin set, and their value is used as the ratio
        // string.
        cameraState.aspectRatio.observe(viewLifecycleOwner) { aspectRatio ->
            if (aspectRatio is IndexedValue<*>) {
                overlayManager.loadSkinSet(cameraState.overlayCategory.value, aspectRatio.value as String)
            }
        }
        // Any mode other than Video gives picture mode.
        cameraState.mode.observe(viewLifecycleOwner) { mode ->
            binding?.run {
                camera.mode = if (mode == CameraMode.Video) Mode.VIDEO else Mode.PICTURE
                // A photo needs the camera alone: the microphone is asked for in video mode only.
                camera.audio = if (mode == CameraMode.Video && cameraState.audioEnabled.value == true) Audio.ON else Audio.OFF
            }
        }
        // Anything other than Front selects the back camera.
        cameraState.facing.observe(viewLifecycleOwner) { cameraSide ->
            binding?.also {
                it.camera.facing = if (cameraSide == FacingMode.Front) Facing.FRONT else Facing.BACK
            }
        }
        // Flash values other than On and Auto, including null, turn the flash off.
        cameraState.flashMode.observe(viewLifecycleOwner) { flash ->
            binding?.also {
                it.camera.flash = when (flash) {
                    FlashMode.On -> Flash.ON
                    FlashMode.Auto -> Flash.AUTO
                    else -> Flash.OFF
                }
            }
        }
        // Audio is on only when it is enabled and the mode is Video. This observer and the mode
        // observer both work it out, so changing either one keeps it correct.
        cameraState.audioEnabled.observe(viewLifecycleOwner) { audio ->
            binding?.also {
                it.camera.audio = if (audio && cameraState.mode.value == CameraMode.Video) Audio.ON else Audio.OFF
            }
        }
        // true draws a 3×3 grid, and false hides it.
        cameraState.gridEnabled.observe(viewLifecycleOwner) { grid ->
            binding?.also {
                it.camera.grid = if (grid) Grid.DRAW_3X3 else Grid.OFF
            }
        }
        // The horizontal flip filter is added only when the key_flip_horizontal preference is
        // true, which defaults to false.
        if ((settings as SettingsStore).preferences.getBoolean("key_flip_horizontal", false)) {
            binding?.also {
                it.camera.setFilter(FlipFilter())
            }
        }
        // A new handler is created on each start and kept so that onStop can remove that same
        // instance.
        binding?.also {
            photoSaveHandler = PhotoSaveHandler(this).also { handler -> it.camera.addCameraListener(handler) }
        }
        binding?.also {
            it.particleOverlay.registerSensor()
        }
        // Restores the overlay mode that onStop saved in cameraState.
        overlayManager.applyState(cameraState.overlayMode)
        // Registered last, so bus events, including a sticky OverlaySelectedEvent, arrive only
        // after the camera wiring is done.
        EventBusHelper.register(this)
    }

    /**
     * menu_add clears all stickers, menu_back pops the parent back stack, and menu_hide toggles
     * the current overlay page. Other IDs do nothing.
     */
    @Subscribe
    fun onStickerMenuItemClick(clickEvent: OnMenuItemClickEvent) {
        val menuItemId = clickEvent.menuItemId
        if (menuItemId != R.id.menu_add) {
            if (menuItemId != R.id.menu_back) {
                if (menuItemId == R.id.menu_hide) {
                    overlayManager.apply {
                        currentView?.also {
                            // Any state other than VISIBLE, including GONE, becomes VISIBLE.
                            it.visibility = if (it.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                        }
                    }
                }
            } else {
                parentFragmentManager.popBackStack()
            }
        } else {
            stickerManager.removeAllViews()
        }
    }

    /**
     * The attributes are copied into a new LinkedHashMap, which keeps their order, before the
     * sticker controller receives them. The cast is unchecked.
     */
    @Subscribe
    fun onStickerSelected(itemClickEvent: ItemClickEvent) {
        @Suppress("UNCHECKED_CAST")
        stickerManager.addElement(LinkedHashMap(itemClickEvent.attributes) as LinkedHashMap<String, Any>)
    }

    /**
     * Undoes onStart. The bus is unregistered first, so no handler runs during teardown. The
     * overlay mode and sticker elements are saved into cameraState for the next start or view.
     * Then the sensor, the camera listener and each observer added by onStart are removed.
     */
    override fun onStop() {
        EventBusHelper.unregister(this)
        overlayManager.apply {
            cameraState.overlayMode = state
        }
        cameraState.stickers.setValue(stickerManager.collectElements())
        binding?.also {
            it.particleOverlay.unregisterSensor()
        }
        photoSaveHandler?.also { handler ->
            binding?.camera?.removeCameraListener(handler)
        }
        photoSaveHandler = null
        // Observers are removed here because onStart adds new ones on every start while
        // viewLifecycleOwner may still be alive. Without this, repeated start and stop cycles
        // would stack duplicate observers.
        cameraState.previewLocation.removeObservers(viewLifecycleOwner)
        cameraState.aspectRatio.removeObservers(viewLifecycleOwner)
        cameraState.mode.removeObservers(viewLifecycleOwner)
        cameraState.facing.removeObservers(viewLifecycleOwner)
        cameraState.flashMode.removeObservers(viewLifecycleOwner)
        cameraState.audioEnabled.removeObservers(viewLifecycleOwner)
        cameraState.gridEnabled.removeObservers(viewLifecycleOwner)
        super.onStop()
    }

    /**
     * Any preference change re-reads the subscription state. compactMode follows it, and
     * notifyDataSetChanged redraws the pages.
     */
    @Subscribe
    fun onSubscriptionUpdate(preferenceChangedEvent: PreferenceChangedEvent) {
        billingRepository.hasSubscription().also { isPurchased ->
            overlayManager.pagerAdapter.compactMode = isPurchased
            overlayManager.pagerAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onToolSelected(toolSelectedEvent: ToolSelectedEvent) {
        val toolType = toolSelectedEvent.tool.type
        // The tool type's ordinal is looked up in EnumSwitchMaps2.SWITCH_MAP_TOOL_TYPE. An entry
        // of 1 opens the default tool, and 2 to 5 open that tool. A null type (-1) or any other
        // entry does nothing.
        val switchIndex = if (toolType == null) -1 else EnumSwitchMaps2.SWITCH_MAP_TOOL_TYPE[toolType.ordinal]
        if (switchIndex != 1) {
            if (switchIndex == 2 || switchIndex == 3 || switchIndex == 4 || switchIndex == 5) {
                navigation.openTool(toolSelectedEvent.tool.type)
            }
        } else {
            navigation.openDefaultTool()
        }
    }

    /**
     * Ties the CameraView to the view lifecycle, so it opens and closes the camera as that
     * lifecycle changes. binding was set by onCreateView just before this runs.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        binding?.also {
            it.camera.setLifecycleOwner(viewLifecycleOwner)
        }
    }
}
