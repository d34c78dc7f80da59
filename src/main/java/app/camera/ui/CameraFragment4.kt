/*
 * Runs a camera screen that inflates its layout, binds five buttons to pickers, sheets and
 * capture, shows the newest gallery thumbnail, and routes chosen media into the editor. A result
 * with request code 123 goes through applyPhotoMetadata, which sets the session date and location
 * and asks DataViewModel for weather, then through applySelectedMedia, which sets the camera mode
 * and editor source and posts a ModeEvent. Location and network callbacks are added in onResume
 * and removed in onPause, and ViewFinder registration spans onStart to onStop. viewBinding is null
 * outside the view's life, so async work and callbacks reach the view through safe calls.
 */
package app.camera.ui

import android.app.Activity
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.callbacks2.MediaPickerSheet
import app.location.LocationCallback
import app.location.LocationTracker
import app.location.NetworkChangeCallback
import app.location.NetworkMonitor
import app.media.store.MediaItem
import app.media.store.PermissionUtils
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.shared.TemperatureFormatter
import camera.CameraMode
import camera.CameraState
import dates.DateUtils
import events.CaptureMode
import events.ModeEvent
import events.PreferenceActionEvent
import events.VolumeButtonEvent
import location.GeoCoordinates
import geo.LanguageSupport
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.databinding.LayoutVideoFragmentBinding
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import remoteconfig.RemoteConfig
import ee.ActivityResultListener
import util.JsonUtils
import views.ViewFinder
import whitelist.ClickListenerWrapper

class CameraFragment4 : BaseHiltFragmentC(), ActivityResultListener, LocationCallback, NetworkChangeCallback {

    /**
     * Set in onCreateView and cleared in onDestroyView, so coroutines, posted runnables and event
     * handlers that run after the view is gone become no-ops.
     */
    private var viewBinding: LayoutVideoFragmentBinding? = null

    val dataViewModel: DataViewModel by activityViewModels()
    val editorViewModel: EditorViewModel by activityViewModels()

    lateinit var sessionStore: AppSettings

    lateinit var remoteConfig: RemoteConfig

    /**
     * Assigned from dataViewModel.settings in onCreateView, so a result or media selection handled
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var cameraState: CameraState

    /**
     * applyPhotoMetadata casts this to SessionStore at every use, so any other Session
     * implementation makes that method throw ClassCastException.
     */
    lateinit var session: Session

    /**
     * Kept in a field so onPause can remove the same instance that onResume posted.
     */
    private val locationHintHider =
        Runnable {
            viewBinding?.txmLocation?.visibility = View.GONE
        }

    lateinit var networkManager: NetworkMonitor

    lateinit var locationManager: LocationTracker

    /**
     * Only two request codes act: 5551, the code this class gives MediaPickerSheet, loads the
     * picked uri, and 123 reads a MediaItem under "metadata". A non-OK result, a null bundle or
     * any other code does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        if (requestCode == 5551 && resultCode == Activity.RESULT_OK && data != null) {
            // Extract URI from result bundle
            val uri = data.getParcelable<Uri>("uri")
            if (uri != null) {
                // The load runs on the IO dispatcher within lifecycleScope, so it is cancelled
                // when the fragment is destroyed.
                lifecycleScope.launch(Dispatchers.IO) {
                    loadMediaFromUri(uri, this@CameraFragment4, data)
                }
            }
        }
        if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null) {

            data.getParcelable<MediaItem?>("metadata")?.let { result ->
                applyPhotoMetadata(result)

                // The chosen date and location are stored only when "selectedLocation" is present,
                // and a missing "selectedDate" is stored as 0.
                if(data.containsKey("selectedLocation")) {
                    cameraState.selection.selectedDate = data.getLong("selectedDate", 0L)
                    cameraState.selection.selectedLocation = data.getString("selectedLocation")
                }

                // Runs after the session date and location are set, so the editor opened by the
                // ModeEvent sees them.
                applySelectedMedia(result)
            }
        }
    }

    /**
     * A dateTaken of -1 leaves the session date unchanged. Coordinates come from the media if it
     * has a location, otherwise from getBestLocation. Only media coordinates are written to the
     * session. With no coordinates, or no network connection, no weather is requested.
     */
    fun applyPhotoMetadata(item: MediaItem) {
        // 1. Set Date
        item.dateTaken
            .takeIf { it != -1L }?.let { Date(it) }
            ?.let {
                (session as SessionStore).setSessionDate(it)
            }

        // 2. Get Coordinates (Priority: Media metadata -> Current GPS)
        val coords = when {
            item.hasLocation() -> {
                // The !! assumes hasLocation implies both values are non-null, and throws
                // NullPointerException otherwise.
                val latitude = item.latitude!!
                val longitude = item.longitude!!
                (session as SessionStore).setSessionLocation(latitude, longitude)
                GeoCoordinates(latitude, longitude)
            }
            else ->
                    locationManager.getBestLocation()
                        ?.let { GeoCoordinates(it.latitude, it.longitude) }
        }
            ?: return // No coordinates? Exit early.

        // No internet? Exit early.
        if (!networkManager.isConnected) return

        // 3. Fetch Weather (past weather for an earlier chosen date, current otherwise)
        if ((session as SessionStore).isSessionDateFromUser() &&
            (session as SessionStore).date.before(DateUtils.startOfDay(Date()))
        ) {
            // Past weather is fetched only for a user-chosen date before the start of today: a
            // time yesterday evening takes this branch, while an earlier hour today takes the else
            // branch. Both branches also call fetchWeather with "default".
            val date = (session as SessionStore).date
            dataViewModel
                .fetchPastWeather(
                    "past",
                    coords.latitude,
                    coords.longitude,
                    date
                )
            dataViewModel
                .fetchWeather(coords.latitude, coords.longitude, "default")
        } else {
            // The lowercased device language is kept only if LanguageSupport lists it, so an
            // unlisted language becomes "en".
            val langCode =
                Locale.getDefault().language
                    .lowercase()
                    .takeIf { it in LanguageSupport.supportedLanguages } ?: "en"
            dataViewModel
                .fetchWeatherForLocation(
                    "default",
                    coords.latitude,
                    coords.longitude,
                    langCode
                )
            dataViewModel
                .fetchWeather(coords.latitude, coords.longitude, "default")
        }
    }

    // Switches the camera mode and editor source to the selected media
    fun applySelectedMedia(item: MediaItem?) {
        // A null item or null mimeType yields false and photo mode. Any mimeType containing
        // "video", such as "video/mp4", yields video mode.
        val isVideo = item?.mimeType?.contains("video") == true

        // photoUri and photoPath are exclusive: video fills photoUri and clears photoPath, photo
        // does the reverse, and a null item leaves both null in photo mode.
        if (item != null && isVideo) {
            cameraState.mode.value = CameraMode.Video
            editorViewModel.photoPath = null
            editorViewModel.photoUri = item.uri?.toString()
        } else {
            // Default to Photo Mode
            cameraState.mode.value = CameraMode.Photo
            editorViewModel.photoUri = null
            editorViewModel.photoPath = item?.uri?.toString()
        }
        // Set the source type explicitly
        editorViewModel.sourceType = "camera_android_gallery"
        // Posted after the editor fields are set, so handlers of the EDITOR mode event read the
        // new source.
        EventBus
            .getDefault()
            .post(ModeEvent(CaptureMode.EDITOR, true))
    }

    companion object {
        fun bindClickListener(
            view: ImageView,
            clickAction: Function1<View, Unit>
        ) {
            view.setOnClickListener(ClickListenerWrapper(clickAction))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Created on each onCreateView and handed to ConfigSheet. remoteConfig must already be set
        // here.
        val temperatureFormatter = TemperatureFormatter(parentFragmentManager, remoteConfig)

        val binding = LayoutVideoFragmentBinding.inflate(inflater, container, false)
        viewBinding = binding
        // Assigned before the observers below read cameraState.
        cameraState = dataViewModel.settings

        /***
         * KEY MEDIA ACTIONS
         */
        // 1. Media Picker
        bindClickListener(binding.lastPhotoPreview) {
            // Without read permission the tap does nothing, and no permission is requested here.
            if (!PermissionUtils.hasReadExternalStoragePermission()) {
                return@bindClickListener
            }

            val picker =
                MediaPickerSheet().apply {
                    // The 5551 put here matches the branch in onActivityResult that loads the
                    // picked uri.
                    arguments =
                        Bundle().apply {
                            putInt(
                                "request_code",
                                5551
                            )
                        }
                }
            picker.show(
                parentFragmentManager,
                MediaPickerSheet::class.java.name
            )
        }

        // 2. In App Settings
        bindClickListener(binding.moreButton) {
            ConfigSheet(temperatureFormatter).show(
                parentFragmentManager,
                ConfigSheet::class.java.name
            )
        }

        // 3. Capture Preferences
        bindClickListener(binding.stickerButton) {
            FrameOptionPicker().show(
                parentFragmentManager,
                FrameOptionPicker::class.java.name
            )
        }

        // 4. Capture Media
        bindClickListener(binding.captureButton) {
            // Passes the field, which can be null once the view is destroyed.
            openCapture(viewBinding)
        }

        // 5. Device Settings
        bindClickListener(binding.particleButton) {
            SettingsSheet().show(
                parentFragmentManager,
                SettingsSheet::class.java.name
            )
        }

        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        cameraState.mode.observe(viewLifecycleOwner) { mode ->
            binding.captureButton.isSelected = mode == CameraMode.Video
        }

        // Any options change clears the location text.
        cameraState.options.observe(viewLifecycleOwner) {
            viewBinding?.txmLocation?.text = null
        }

        // The 256 px thumbnail is read on IO and set on Main. A null result leaves the layout's
        // image, and without permission a fixed drawable is shown instead.
        if (PermissionUtils.hasReadExternalStoragePermission()) {
            lifecycleScope.launch(Dispatchers.IO) {
                getLatestImageUri(
                    contentResolver = requireContext().contentResolver,
                    thumbSizePx = 256
                )?.let { latest ->
                    val thumb = latest.thumbnail
                    withContext(Dispatchers.Main) {
                        // Read through the field, not the local binding, since the view may be
                        // destroyed while loading.
                        viewBinding?.lastPhotoPreview?.setImageBitmap(
                            thumb
                        )
                    }
                }
            }
        } else {
            binding.lastPhotoPreview.setImageResource(R.drawable.cannoli)
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        ViewFinder.registerEvents(this)
    }

    override fun onStop() {
        // Unregistered before super.onStop, mirroring registration after super.onStart.
        ViewFinder.unregisterEvents(this)
        super.onStop()
    }

    override fun onDestroyView() {
        // Cleared before super so later async callbacks find null rather than a stale view.
        this.viewBinding = null
        super.onDestroyView()
    }

    @Subscribe
    fun onPermissionsGranted(event: PreferenceActionEvent) {
        // Only code 333 acts. It repeats the thumbnail load from onCreateView, then opens the
        // picker with 5551 as the preview tap does, but without that tap's permission check.
        if (event.requestCode == 333) {
            lifecycleScope.launch(Dispatchers.IO) {
                getLatestImageUri(
                    contentResolver = requireContext().contentResolver,
                    thumbSizePx = 256
                )?.let { latest ->
                    val thumb = latest.thumbnail
                    withContext(Dispatchers.Main) {
                        viewBinding?.lastPhotoPreview?.setImageBitmap(thumb)
                    }
                }
            }
            MediaPickerSheet().apply {
                arguments = Bundle().apply {
                    putInt("request_code", 5551)
                }
            }.show(parentFragmentManager, MediaPickerSheet::class.java.name)
        }
    }

    @Subscribe
    fun onVolumeButtonClick(event: VolumeButtonEvent) {
        // A volume key press triggers the same click handler as the capture button, and does
        // nothing without a view.
        viewBinding?.captureButton?.performClick()
    }

    override fun onPause() {
        // Unsubscribe from location and network changes.
        this.locationManager.removeCallback(this)
        // Mirrors addCallback in onResume, so location and network callbacks arrive only while
        // resumed.
        this.networkManager.removeCallback(this)
        // Drops a pending hide so it cannot fire while paused. onResume posts a fresh one.
        viewBinding?.txmLocation?.removeCallbacks(locationHintHider)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Subscribe location and network changes.
        this.locationManager.addCallback(this)
        this.networkManager.addCallback(this)

        // The location hint stays visible for 2000 ms after each resume, then is hidden.
        viewBinding?.txmLocation?.postDelayed(locationHintHider, 2000)

    }

    override fun hideOverlay() {
        viewBinding?.txmLocation?.apply {
            // post queues the TextSetter on the view's message queue rather than running it now.
            // hideOverlay passes 0 and showOverlay passes 1.
            post(
                TextSetter(this, 0)
            )
        }
    }

    override fun showOverlay() {
        viewBinding?.txmLocation?.apply {
            post(
                TextSetter(this, 1)
            )
        }
    }

    override fun onLocationChanged(location: Location) {
        val context1 = context
        // The approximate-location text shows only when coarse permission is granted and fine is
        // not. A detached fragment with a null context clears the text.
        if (context1 != null && JsonUtils.hasPermission(context1, "android.permission.ACCESS_COARSE_LOCATION") && !JsonUtils.hasPermission(context1, "android.permission.ACCESS_FINE_LOCATION")) {
            viewBinding?.txmLocation?.setText(R.string.approximate_location)
        } else {
            viewBinding?.txmLocation?.text = null
        }
    }

    /**
     * Both callbacks are no-ops here.
     */
    override fun onPhotoTaken() {}

    override fun onCameraIdle() {}
}
