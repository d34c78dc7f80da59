/*
 * Runs the editor screen for a captured or picked photo or video: the media shows under a pager of
 * weather overlays and a sticker layer, and the result can be exported. Setup happens in
 * onCreateView, which builds a video controller, an overlay controller and a sticker controller
 * from the activity-scoped view models, with cameraState taken from dataViewModel. Between onStart
 * and onStop the fragment listens on EventBus; tool panels post events that change editorViewModel
 * or cameraState, and loadPreview decodes the photo again with the current filter, rotation and
 * mirror. A shot request passes a premium check in onCreateShotRequest, then exportImage collects
 * the session date, place and weather and hands them to the video controller's merge calls.
 * handleMergedFile then resets or restores the editor and shows the saved item. onStop writes the
 * overlay mode and paging flag back, and onStart applies them again.
 */
package app.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.model.LatLng

import java.util.Date
import java.util.Locale
import javax.inject.Inject

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import mobi.cylerix.photoweather.viewmodels.MainFragmentViewModel

import databinding.FragmentMainBinding
import app.photo.filters.AppSettings
import app.photo.filters.FilterCatalog
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import transformation.ColorAdjustment
import app.shared.TemperatureFormatter
import app.location.LocationTracker
import app.premium.BillingManager
import app.ads.AdsRepository
import app.hilt.fragment.WidgetController
import app.hilt.fragment.StickerEditorFragment
import app.hilt.fragment.OnMenuItemClickEvent
import app.video.VideoTextureController
import app.binding.AspectRatio
import app.binding.OverlayMode
import app.media.store.ImageFormat
import app.media.store.MediaStoreHelper
import app.media.store.PermissionUtils
import editor.ColorApplyEvent
import editor.ColorCancelEvent
import editor.ColorSelectedEvent
import aspectratio.ui.AspectRatioModel
import aspectratio.ui.AspectRatioSelectedEvent
import background.BackgroundApplyEvent
import background.BackgroundCancelEvent
import mobi.cylerix.photoweather.fragments.filter_selector.FilterAdapter.OnItemClickEvent as FilterItemEvent
import mobi.cylerix.photoweather.fragments.filter_selector.FilterSelectorFragment.OnClickCancelButton as FilterCancelledEvent
import events.OverlaySelectedEvent
import events.PreferenceChangedEvent
import tools.ToolSelectedEvent
import tools.EditingTool
import stickers.ItemClickEvent
import backstack.FragmentEventsListener
import velratra.PhotoOverlayController
import remoteconfig.RemoteConfig
import skins.BitmapCache
import skins.SkinCatalogRepository
import skins.SkinsRepository
import app.data.MediaRepository
import camera.CameraState
import camera.CameraMode
import ee.ActivityResultListener
import dialogs.ProgressDialogFragment
import app.ui.ImageInfoDialogFragment
import app.callbacks2.MediaPickerDialog
import pools.ViewPools
import imageutils.setDateTime
import language.LanguageSupport
import analytics.api.AnalyticsCenter
import camera.CropApplyEvent
import camera.CropCancelEvent
import camera.MirrorSelectedEvent
import camera.OpacityApplyEvent
import camera.OpacityCancelEvent
import camera.OverlayCatalogEvent
import camera.StickerCatalogEvent
import com.github.chrisbanes.photoview.PhotoView
import mobi.cylerix.commonandroid.tools.ViewTools
import mobi.cylerix.photoweather.fragments.PerspectiveFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Through FragmentEventsListener it hears child panels attach and detach, and uses this to switch
 * sticker touch, overlay paging and overlay mode to match the open panel.
 */
class EditorFragment : BaseHiltFragmentH(), ActivityResultListener,
    FragmentEventsListener {

    /**
     * Set in onCreateView and cleared in onDestroyView. Glide listeners, animators and bus
     * handlers can run after the view is gone, so they reach it with ?. and then do nothing.
     */
    private var binding: FragmentMainBinding? = null

    @Inject
    lateinit var settings: AppSettings
    @Inject
    lateinit var weatherIconRepository: WeatherIconRepository
    @Inject
    lateinit var photoFilterRepository: FilterCatalog
    @Inject
    lateinit var session: Session
    @Inject
    lateinit var remoteConfig: RemoteConfig

    /**
     * Not injected: onCreateView builds it from parentFragmentManager and remoteConfig. Every
     * panel opens through it, so any use before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navigation: TemperatureFormatter

    @Inject
    lateinit var skinRepository: BitmapCache
    @Inject
    lateinit var skinCatalogRepository: SkinCatalogRepository
    @Inject
    lateinit var skinsRepository: SkinsRepository
    @Inject
    lateinit var myLocationManager: LocationTracker
    @Inject
    lateinit var mediaRepository: MediaRepository
    @Inject
    lateinit var billingRepository: BillingManager
    @Inject
    lateinit var adsRepository: AdsRepository

    /**
     * Assigned from dataViewModel.preferenceLiveData in onCreateView, so it is the same object
     * other fragments see through the activity-scoped model, and it outlives this fragment's view.
     */
    private lateinit var cameraState: CameraState

    /** The analytics adapters, injected as the base's marker. */
    private val analyticsCenter get() = marker as AnalyticsCenter
    /**
     * These models are scoped to the activity, so the filter step, rotation, scale, bitmap and
     * flags in them survive view recreation and are shared with the tool panels.
     */
    val editorViewModel: EditorViewModel by activityViewModels()
    val dataViewModel: DataViewModel by activityViewModels()

    val mainViewModel: MainFragmentViewModel by activityViewModels()

    /**
     * The attach and detach callbacks check isInitialized before using it, because child fragments
     * can attach before onCreateView has built it.
     */
    lateinit var overlayManager: PhotoOverlayController

    private lateinit var stickerManager: WidgetController
    /**
     * A var because a video picked from the gallery releases the current controller and puts a new
     * one here.
     */
    private lateinit var mergeManager: VideoTextureController

    /**
     * Called from both Glide listener paths, so the spinner goes away whether the decode succeeds
     * or fails.
     */
    private fun hideLoading() {
        binding?.progressContainer?.visibility = View.GONE
        binding?.progressBar?.visibility = View.GONE
    }

    /**
     * The source is tried in order: editorViewModel.bitmap (set by crop), then photoUri, then
     * photoPath. The image is decoded to a square override equal to the longer screen side; a
     * 1080x2340 screen, for example, asks for 2340x2340. RGB_565 halves the bytes per pixel
     * compared with ARGB_8888. Because memory caching is skipped, every call decodes again with
     * the current transformations.
     */
    fun loadPreview() {
        val metrics = resources.displayMetrics
        val size = maxOf(metrics.widthPixels, metrics.heightPixels)
        var options = RequestOptions().override(size, size).format(DecodeFormat.PREFER_RGB_565)
            .skipMemoryCache(true)
        val filters = mutableListOf<BitmapTransformation>()
        // Step 0 means no filter. Any other step is looked up in photoFilterRepository.filters,
        // and the !! throws if that step has no entry.
        if (editorViewModel.step != 0) filters.addAll(photoFilterRepository.filters[editorViewModel.step]!!)
        // Geometry is added only when it differs from the identity. For example, mirroring on X
        // sets scaleX to -1, so a ColorAdjustment is appended even at 0 degrees of rotation.
        if (editorViewModel.rotationAngle != 0f || editorViewModel.scaleX != 1f || editorViewModel.scaleY != 1f) {
            filters.add(
                ColorAdjustment(
                    editorViewModel.rotationAngle,
                    editorViewModel.scaleX,
                    editorViewModel.scaleY
                )
            )
        }
        // MultiTransformation applies its list in order, so the filter runs first and rotation and
        // mirroring run on the filtered bitmap.
        if (filters.isNotEmpty()) options = options.transform(MultiTransformation(*filters.toTypedArray()))

        // submit() has no view target, so the bitmap reaches imageView only through
        // onResourceReady. Both callbacks post their view work with runOnUiThread. Returning false
        // lets Glide go on with its own handling.
        Glide.with(this)
            .asBitmap()
            .load(editorViewModel.bitmap ?: (editorViewModel.photoUri ?: editorViewModel.photoPath))
            .apply(options)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    activity?.runOnUiThread { hideLoading() }
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    activity?.runOnUiThread {
                        binding?.imageView?.setImageBitmap(resource)
                        hideLoading()
                    }
                    return false
                }
            })
            .submit()

        // The spinner appears as soon as the request is submitted, and either listener path hides
        // it again.
        binding?.progressContainer?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.VISIBLE
    }

    /**
     * An option of 1 merges a video and 0 merges an image; null or any other value falls through
     * the when and nothing is exported.
     */
    private fun exportImage(selectedOption: Int?) {
        val selectedCategory = cameraState.overlayCategory.value
        val selectedOverlayId = cameraState.overlayName.value

        // A date the user picked for the session wins over the current time. The same rule picks
        // between the session place and the last device location below, and that place stays null
        // when neither is known.
        val now = if (session.isSessionDateFromUser()) session.getSessionDate() else Date()
        val dateTimeInMillis = now.time
        val latLng = if (session.isSessionLocationFromUser()) {
            LatLng(session.getSessionLatitude(), session.getSessionLongitude())
        } else {
            myLocationManager.lastLocation?.let { LatLng(it.latitude, it.longitude) }
        }

        // A user-chosen date reads the "past" search status, while the default flow reads
        // "default". Both give null until a search has stored a value.
        val currentWeatherData =
            dataViewModel.getSearchStatus(if (session.isSessionDateFromUser()) "past" else "default").value as mobi.cylerix.photowheater.data.weather.models.WeatherData?
        val weatherData = currentWeatherData?.current
        val forecastResults = dataViewModel.getCurrentWeatherLiveData("default").value
        val imageToExport = editorViewModel.bitmap ?: (editorViewModel.photoUri ?: editorViewModel.photoPath)
        // A temperature typed by the user through the overrides wins over the fetched current
        // temperature.
        val temperature = cameraState.overrides.temperature ?: weatherData?.temperature

        when (selectedOption) {
            1 -> {
                // The video path needs the flOverlays view; without a binding nothing happens. If
                // any ImageView inside shows an Animatable drawable, playback is paused before
                // merging. The aspect ratio !! throws if cameraState has no ratio set.
                binding?.flOverlays?.let { overlayView ->
                    var hasAnimatedContent = false
                    ViewTools.visitViewRecursively(overlayView) { child ->
                        if (child is ImageView && child.drawable is Animatable) hasAnimatedContent = true
                    }
                    if (hasAnimatedContent) mergeManager.mediaPlayer?.pause()
                    val aspectRatio = cameraState.aspectRatio.value!!.value
                    val isCustomDate = session.isSessionDateFromUser()
                    val isCustomLocation = session.isSessionLocationFromUser()
                    mergeManager.mergeVideo(
                        overlayView,
                        aspectRatio,
                        isCustomDate,
                        isCustomLocation,
                        latLng,
                        selectedCategory,
                        selectedOverlayId,
                        dateTimeInMillis,
                        temperature,
                        weatherData,
                        forecastResults,
                        this
                    )
                }
            }
            0 -> {
                // Saving the untouched original needs both the setting and write permission. A
                // Bitmap is saved at once. A String source is first decoded by Glide and saved
                // from onResourceReady, and a failed decode saves nothing. Any other source type
                // is skipped.
                if (settings.isSaveOriginalEnabled() && PermissionUtils.hasWriteExternalStoragePermission()) {
                    if (imageToExport is Bitmap) {
                        saveBitmap(imageToExport)
                    } else if (imageToExport is String) {
                        Glide.with(this).asBitmap()
                            .load(imageToExport)
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Bitmap,
                                    model: Any,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    saveBitmap(resource)
                                    return false
                                }
                            }).submit()
                    }
                }

                // The merge runs regardless of the save-original branch above. Animated drawables
                // anywhere in the current overlay choose mergeAnimatedImage; otherwise mergeImage
                // is used.
                var hasAnimatedContent = false
                ViewTools.visitViewRecursively(overlayManager.currentView) { child ->
                    if (child is ImageView && child.drawable is Animatable) hasAnimatedContent = true
                }
                val filterId = editorViewModel.step
                val rotation = editorViewModel.rotationAngle
                val scaleX = editorViewModel.scaleX
                val scaleY = editorViewModel.scaleY
                // This can be null when the view is gone, and it is passed on as it is.
                val photoView = binding?.flOverlays
                if (hasAnimatedContent) {
                    val isCustomDate = session.isSessionDateFromUser()
                    val isCustomLocation = session.isSessionLocationFromUser()
                    mergeManager.mergeAnimatedImage(
                        filterId,
                        rotation,
                        scaleX,
                        scaleY,
                        photoView,
                        isCustomDate,
                        isCustomLocation,
                        latLng,
                        selectedCategory,
                        selectedOverlayId,
                        dateTimeInMillis,
                        weatherData,
                        imageToExport,
                        this
                    )
                } else {
                    val date = Date(dateTimeInMillis)
                    val isCustomDate = session.isSessionDateFromUser()
                    val isCustomLocation = session.isSessionLocationFromUser()
                    mergeManager.mergeImage(
                        filterId,
                        rotation,
                        scaleX,
                        scaleY,
                        photoView,
                        date,
                        isCustomDate,
                        isCustomLocation,
                        latLng,
                        selectedCategory,
                        selectedOverlayId,
                        dateTimeInMillis,
                        temperature,
                        weatherData,
                        forecastResults,
                        imageToExport,
                        this
                    )
                }
            }
        }
    }

    /**
     * Does nothing unless the fragment is added and its state is not yet saved, which keeps dialog
     * transactions from throwing. The error text replaces the progress message, and the dialog
     * closes itself after 3000 ms if the fragment is still added. Without a progress dialog
     * nothing is shown.
     */
    fun showError(error: Throwable) {
        if(!isAdded || isStateSaved) return
        val progressFragment = parentFragmentManager.findFragmentByTag(
            ProgressDialogFragment::class.java.name
        ) as? ProgressDialogFragment ?: return
        progressFragment.messageView?.text = error.message
        view?.postDelayed({
            if (isAdded) progressFragment.dismissAllowingStateLoss()
        }, 3000L)
    }

    /**
     * Only updates a progress dialog that is already showing; if none is found the text is
     * dropped.
     */
    fun showProgress(progressDescription: String) {
        if(!isAdded || isStateSaved) return
        val progressFragment = parentFragmentManager.findFragmentByTag(
            ProgressDialogFragment::class.java.name
        ) as? ProgressDialogFragment
        progressFragment?.messageView?.text = progressDescription
    }

    /**
     * The class-name tag check keeps a second dialog from stacking on the first while one is
     * showing.
     */
    fun showProgressDialog() {
        if(!isAdded || isStateSaved) return
        val fm = parentFragmentManager
        if (fm.findFragmentByTag(ProgressDialogFragment::class.java.name) == null) {
            val fragment = ProgressDialogFragment()
            val args = Bundle()
            args.putInt("request_code", 0)
            fragment.arguments = args
            fragment.show(fm, ProgressDialogFragment::class.java.name)
        }
    }

    /**
     * fileType 1 starts the editor fresh. It clears the session, camera state, particles and view
     * model, then fetches current weather and forecast for the last device location, if there is
     * one. Any other fileType restores the overlay from editorViewModel.state instead. After that
     * it closes the progress dialog, pops one back-stack entry and shows the saved item's info
     * dialog.
     */
    fun handleMergedFile(fileType: Int, uri: Uri) {
        Log.i("onMergedFileCreated", "fileType:$fileType uri:$uri")

        if (fileType == 1) {
            session.clearSession()
            cameraState.reset()
            dataViewModel.particlesManager.reset()
            EditorViewModel.resetModel(editorViewModel)

            val location = myLocationManager.lastLocation
            if (location != null && context != null) {
                val latitude = location.latitude
                val longitude = location.longitude
                // The device language is used only if LanguageSupport lists it; otherwise "en" is
                // used. For example, "de" is kept when supported and an unlisted code becomes
                // "en".
                val language = Locale.getDefault().language.lowercase(Locale.ROOT)
                dataViewModel.fetchCurrentWeather(
                    "default",
                    latitude,
                    longitude,
                    if (!LanguageSupport.supportedLanguages.contains(language)) "en" else language
                )
                dataViewModel.fetchWeather(
                    latitude,
                    longitude,
                    "default"
                )
            }
        } else {
            overlayManager.restoreState(editorViewModel.state)
        }

        if(isAdded && !isStateSaved){
            val fm = parentFragmentManager
            val progress = fm.findFragmentByTag(
                ProgressDialogFragment::class.java.name
            ) as? ProgressDialogFragment
            progress?.dismissAllowingStateLoss()
            // Pops a single entry, and only when the stack is not empty, so an empty stack is left
            // alone.
            if (fm.backStackEntryCount > 0) fm.popBackStack()

            val dialogFragment = ImageInfoDialogFragment.newInstance(1548, uri, true)
            // The dialog goes to the activity's fragment manager when there is one, so it is not
            // tied to this fragment's parent.
            dialogFragment.show(
                activity?.supportFragmentManager ?: parentFragmentManager,
                ImageInfoDialogFragment::class.java.name)
        }
    }

    /**
     * This undoes what onFragmentAttached sets up. When the sticker editor leaves while this
     * fragment is visible, sticker touch is turned off and the overlay is made visible again,
     * since the overview menu item may have hidden it. A departing PerspectiveFragment always
     * turns paging back on and switches to ADVANCED_OFF. A departing ToolbarFragment does this
     * only when the mode is ADVANCED_ON, and any other fragment returns early.
     */
    override fun onFragmentDetached(fragment: Fragment) {
        if (!::overlayManager.isInitialized) return
        if (isVisible && fragment is StickerEditorFragment) {
            if (!::stickerManager.isInitialized) return
            stickerManager.touchEnabled = false
            stickerManager.refresh()
            overlayManager.currentView?.visibility = View.VISIBLE
        }
        if (!isDetached) {
            if (fragment !is PerspectiveFragment) {
                if (fragment !is ToolbarFragment) return
                if (overlayManager.state != OverlayMode.ADVANCED_ON) return
            }
            overlayManager.setPagingEnabled(true)
            overlayManager.applyState(OverlayMode.ADVANCED_OFF)
        }
    }

    /**
     * An image quality of -1 selects PNG for both the media entry and the encoder; any other value
     * selects JPEG at quality 100. If no entry can be created, nothing is saved.
     */
    fun saveBitmap(bitmap: Bitmap) {
        val item = MediaStoreHelper.createMediaEntry(
            if (settings.getImageQuality() == -1) ImageFormat.PNG else ImageFormat.JPEG,
            null
        ) ?: return

        // If opening the descriptor throws, the error is printed and the stream is null, so no
        // pixels are written. The EXIF and publish steps below still run.
        val stream = try {
            ParcelFileDescriptor.AutoCloseOutputStream(item.openDescriptor())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // use closes the auto-close stream, and with it the descriptor, once compress returns.
        stream?.use { output ->
            bitmap.compress(
                if (settings.getImageQuality() == -1) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                100, output
            )
        }

        // A fresh descriptor is opened for EXIF because the first one was closed with the stream.
        // The time stamp is always the current time; GPS is added only when geotagging is on and a
        // last location exists.
        item.openDescriptor()?.use { fd ->
            val exif = ExifInterface(fd.fileDescriptor)
            exif.setDateTime(Date())
            if (settings.isGeotaggingEnabled()) {
                myLocationManager.lastLocation?.let { location ->
                    val latLng = LatLng(location.latitude, location.longitude)
                    exif.setLatLong(latLng.latitude, latLng.longitude)
                }
            }
            exif.saveAttributes()
        }

        // Publishing comes last, after both the pixels and the EXIF attributes are written.
        MediaStoreHelper.publishMedia(item.uri)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Each key is optional, and only the keys present replace the matching override.
        if (requestCode == 1463 && resultCode == Activity.RESULT_OK && data != null) {
            val location = data.getString("location")
            if (location != null) cameraState.overrides.location = location
            // Int.MAX_VALUE marks a missing temperature, since getInt cannot return null. A real
            // value such as -3 replaces the override, while the marker leaves it unchanged.
            val temperature = data.getInt("temperature", Int.MAX_VALUE)
            if (temperature != Int.MAX_VALUE) cameraState.overrides.temperature = temperature
            val weather = data.getString("weather")
            if (weather != null) cameraState.overrides.weather = weather
            // A new position becomes the session place and fetches fresh weather for it under
            // "default".
            val latLng = data.getParcelable<LatLng>("position")
            if (latLng != null) {
                session.setSessionLocation(latLng.latitude, latLng.longitude)
                dataViewModel.fetchWeather(
                    latLng.latitude,
                    latLng.longitude,
                    "default"
                )
            }
            val text = data.getString("text")
            if (text != null) cameraState.overrides.text = text
            val emojiText = data.getString("emoji_text")
            if (emojiText != null) cameraState.overrides.emojiText = emojiText
            // Rebinding every page makes the overlays show the new overrides right away.
            overlayManager.pagerAdapter.bindAllViews()
        } else if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null) {
            // The date dialog's date, and the place typed in it, go on the overlay; a past date (as the overlay
            // reads it) fetches that day's weather for the session's place, or the device's.
            val date = Date(data.getLong("selectedDate"))
            session.setSessionDate(date)
            data.getString("selectedLocation")?.takeIf { it.isNotEmpty() }?.let { cameraState.overrides.location = it }
            val place = if (session.isSessionLocationFromUser()) LatLng(session.getSessionLatitude(), session.getSessionLongitude())
                else myLocationManager.getBestLocation()?.let { LatLng(it.latitude, it.longitude) }
            // A date after the start of today skips the past-weather fetch. For example, today at
            // 15:00 is after midnight and gets no fetch, while yesterday, or today at exactly
            // 00:00, does.
            if (place != null && !date.after(dates.DateUtils.startOfDay(Date()))) {
                dataViewModel.fetchPastWeather("past", place.latitude, place.longitude, date)
            }
            overlayManager.pagerAdapter.bindAllViews()
        } else if (requestCode == 2131363156 && data != null) {
            val options = data.getBundle("extras")
            exportImage(options?.getInt("type"))
        }
        // The sticker controller sees every result, including the ones handled above.
        stickerManager.onFragmentResult(requestCode, resultCode, data)
    }

    /**
     * The id goes to whichever dialog is shown, and isAnalyticsSent decides which of the two that
     * is. The second dialog is tagged with ErrorDialogFragment's class name.
     */
    fun showPremiumDialog(id: Int, fromCamera: Boolean) {
        if(!isAdded || isStateSaved) return
        val isPrewarmed = billingRepository.isAnalyticsSent
        if (isPrewarmed) ActionDialogFragment.newInstance(id)
            .show(parentFragmentManager,
                ActionDialogFragment::class.java.name)
        else DialogFactory.createDetailed(
            id).show(
            parentFragmentManager,
            ErrorDialogFragment::class.java.name
        )
    }

    /**
     * Opening the perspective panel locks the overlay pager and switches to ROTATION_XY, so drags
     * rotate the overlay instead of paging; onFragmentDetached reverses this.
     */
    override fun onFragmentAttached(fragment: Fragment) {
        if (fragment is StickerEditorFragment && ::stickerManager.isInitialized) stickerManager.touchEnabled =
            true
        if (fragment is PerspectiveFragment && ::overlayManager.isInitialized) {
            overlayManager.setPagingEnabled(false)
            overlayManager.applyState(OverlayMode.ROTATION_XY)
        }
    }

    fun openTextEditor() {
        val overlayView = overlayManager.currentView
        // The visitor needs the overlay's view class names together with the bundle it fills.
        val classNames = ViewTools.getClassNameList(overlayView)
        val args = Bundle()
        // The overlay's fields (temperature, weather, place, texts) go to the text editor as the camera's do.
        ViewTools.visitViewRecursively(overlayView, app.callbacks.CallbackHandler(25, args, classNames))
        navigation.showTextEditor(args)
        analyticsCenter.getAnalytics("firebase")?.accept(
            null, "enter_text_editor"
        )
    }

    /**
     * The pager fades out over the platform's short animation time. The ratio change starts after
     * a delay of that same length, so it begins once the fade ends, and on its end the skin set is
     * reloaded for the new ratio and the pager fades back in. With 200 ms, for example, the fade
     * runs 0–200 ms, the ratio change 200–400 ms and the fade-in 400–600 ms.
     */
    private fun animateAspectRatio(aspectRatio: AspectRatio) {
        binding?.viewpager?.let {
            val animationDuration =
                resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            val fadeOutAnimation = ObjectAnimator.ofFloat(
                binding?.viewpager,
                "alpha",
                binding?.viewpager?.alpha ?: 1f, 0f
            ).apply {
                duration = animationDuration
            }

            // Without a binding there is no ratio animator, so the end listener never runs and the
            // skin set is not reloaded.
            val scaleAnimator: Animator? = binding?.let { binding ->
                val container = binding.aspectRatioContainer
                ValueAnimator.ofFloat(container.dimensionRatioValue, aspectRatio.dimensionRatioValue)
                    .apply {
                        addUpdateListener {
                            container.dimensionRatioValue = (it.animatedValue as Float)
                        }
                    }
            }
            scaleAnimator?.duration = animationDuration
            scaleAnimator?.startDelay = animationDuration
            scaleAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    overlayManager.loadSkinSet(cameraState.overlayCategory.value, aspectRatio.dimensionRatio)
                    val pager = binding?.viewpager ?: return
                    ObjectAnimator.ofFloat(pager, "alpha", pager.alpha, 1f)
                        .apply {
                            duration = animationDuration
                        }
                        .start()
                }
            })

            fadeOutAnimation.start()
            scaleAnimator?.start()
        }
    }

    /**
     * Premium from a purchase or from an active ad reward both turn on compact mode.
     * notifyDataSetChanged then redraws every page. This runs on overlay changes, after the first
     * layout, on ad state changes, once ads finish loading, and on PreferenceChangedEvent.
     */
    private fun updatePremiumState() {
        val isPremium = billingRepository.isPremium() ||
                adsRepository.isAdPremiumActive.value == true
        val adapter = overlayManager.pagerAdapter
        adapter.compactMode = isPremium
        adapter.notifyDataSetChanged()
    }

    /**
     * Only a different ratio animates and is stored. The stored index is 1 for "1:1" and 0 for
     * every other label. The !! throws if no ratio was ever set.
     */
    @Subscribe
    fun onAspectRatioApply(event: AspectRatioModel) {
        val ratio: AspectRatio = event.item.aspectRatio
        if (cameraState.aspectRatio.value!!.value != ratio.dimensionRatio) {
            animateAspectRatio(ratio)
            cameraState.aspectRatio.setValue(
                IndexedValue(
                    if (ratio.dimensionRatio == "1:1") 1 else 0,
                    ratio.dimensionRatio
                )
            )
        }
    }

    /**
     * Reverting to the ratio carried by the cancel event works the same way as applying one, with
     * the same index rule.
     */
    @Subscribe
    fun onAspectRatioCancel(event: AspectRatioSelectedEvent) {
        val ratio: AspectRatio = event.aspectRatio
        if (cameraState.aspectRatio.value!!.value != ratio.dimensionRatio) {
            animateAspectRatio(ratio)
            cameraState.aspectRatio.setValue(
                IndexedValue(
                    if (ratio.dimensionRatio == "1:1") 1 else 0,
                    ratio.dimensionRatio
                )
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The screen is tracked as Firebase's screen_view event under its class name.
        analyticsCenter.getAnalytics("firebase")?.accept(Bundle().apply { putString("screen_class",
            EditorFragment::class.java.name
        ) }, "screen_view")
    }

    @Subscribe
    fun onBackgroundApply(event: BackgroundApplyEvent) {
        // filterLiveData is watched in onCreateView, and the schema is pushed into the current
        // overlay's ShapeView. Cancel sends the schema the panel opened with, which undoes the
        // preview.
        editorViewModel.filterLiveData.setValue(event.item.schema)
    }

    @Subscribe
    fun onBackgroundCancel(event: BackgroundCancelEvent) {
        editorViewModel.filterLiveData.setValue(event.schema)
    }

    @Subscribe
    fun onColorApply(event: ColorApplyEvent) {
        // Saving the current color as the applied one makes it the point a later cancel returns
        // to; the COLOR tool does the same when the panel opens.
        editorViewModel.editHistory.appliedColor = editorViewModel.editHistory.currentColor
    }

    @Subscribe
    fun onColorCancel(event: ColorCancelEvent) {
        // Without a current overlay view, cancel and select are ignored.
        val wrapperView = overlayManager.currentView ?: return
        editorViewModel.editHistory.cancel(wrapperView)
    }

    @Subscribe
    fun onColorSelected(event: ColorSelectedEvent) {
        val wrapperView = overlayManager.currentView ?: return
        val colorManager = editorViewModel.editHistory
        // The history is set up from the overlay view on the first pick, so it knows the colors to
        // return to.
        if (!colorManager.isInitialized) colorManager.init(wrapperView)
        colorManager.applyColor(event.color, wrapperView)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The pools are cleared at creation, so views kept from an earlier editor are not reused;
        // a null pool is skipped.
        ViewPools.primaryPool?.clear()
        ViewPools.secondaryPool?.clear()
    }

    /**
     * Premium users export right away. Otherwise a premium overlay on the current page opens the
     * picker dialog, which may return null, and then no choices are wired. A free overlay either
     * gets the premium dialog, when the remote flag is set, or exports directly.
     */
    @Subscribe
    fun onCreateShotRequest(event: AdPendingState) {
        if (billingRepository.isPremium()) {
            exportImage(event.type)
            return
        }
        val adapter = overlayManager.pagerAdapter
        val overlayCount = adapter.resIds.size
        val currentIdx = overlayManager.pageChangeListener.currentPage

        // The page index is checked against resIds.size before items is read; outside that range
        // the overlay counts as free.
        val currentOverlay =
            if (overlayCount > currentIdx)
                adapter.items[currentIdx]
            else null
        if (currentOverlay != null &&
            currentOverlay.config.isPremium
        ) {
            val dialog = MediaPickerDialog.showIfPossible(parentFragmentManager)
            dialog?.onPremiumClick = { showPremiumDialog(2131363156, false) }
            // "Watch a video" shows the rewarded ad loaded at the start; its reward saves the shot.
            dialog?.onRewardClick = { adsRepository.showRewarded(activity) { exportImage(event.type) } }
        }
        else if(remoteConfig.getBoolean(
            "show_premium_dialog_before_sharing")){
            showPremiumDialog(2131363156, false)
        }
        else exportImage(event.type)
    }

    /**
     * The order matters: navigation and cameraState must exist before the controllers are built,
     * and the overlay controller needs its listeners and color history before the stored category
     * and skin are loaded and selected.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        navigation =
            TemperatureFormatter(parentFragmentManager, remoteConfig)

        val binding = FragmentMainBinding.inflate(inflater, container, false)
        this.binding = binding
        cameraState = dataViewModel.preferenceLiveData

        mergeManager = VideoTextureController(
            requireContext(),
            binding.playerView,
            // The camera hands a recorded video over as photoUri, with the mode set to Video.
            editorViewModel.videoPath ?: editorViewModel.photoUri?.takeIf { cameraState.mode.value == CameraMode.Video },
            settings,
            photoFilterRepository,
            mediaRepository,
            cameraState.isMuted.value ?: false
        )

        overlayManager = PhotoOverlayController(
            requireActivity(),
            billingRepository,
            binding.viewpager,
            binding.dynamicLogo, settings, dataViewModel, weatherIconRepository, session,
            marker, navigation, skinCatalogRepository, skinsRepository, myLocationManager)

        overlayManager.addListener { updatePremiumState() }
        overlayManager.onLayoutChanged = { binding.pagerIndicator.notifyDataSetChanged() }
        overlayManager.colorManager = editorViewModel.editHistory
        overlayManager.loadSkinSet(
            cameraState.overlayCategory.value, cameraState.aspectRatio.value!!.value)
        overlayManager.selectItem(
            cameraState.overlayCategory.value, cameraState.overlayName.value)

        binding.pagerIndicator.setViewPager(binding.viewpager)
        // Posting delays the first premium refresh until flOverlays has been laid out.
        binding.flOverlays.post { updatePremiumState() }

        stickerManager = WidgetController(
            requireActivity(), binding.stickersContainer, settings, dataViewModel, weatherIconRepository, session
        )
        // When the fragment is rebuilt while a StickerEditorFragment is still attached, no attach
        // event arrives, so touch is turned on here from the list of attached fragments.
        stickerManager.touchEnabled = attachedFragments().firstOrNull { it is StickerEditorFragment } != null

        cameraState.stickers.value?.let {
            stickerManager.loadElements(it)
        }

        binding.imageView.setOnMatrixChangeListener(PhotoMatrixListener(binding))

        val currentAspectRatio = AspectRatio.fromLabel(cameraState.aspectRatio.value?.value)
        // The container takes the stored ratio right away without animation; an unknown label
        // leaves the layout's default.
        if (currentAspectRatio != null) binding.aspectRatioContainer.dimensionRatioValue = currentAspectRatio.dimensionRatioValue
        val particleManager = dataViewModel.particlesManager
        binding.particleView.setParticleManager(particleManager)
        // Releasing the video controller also resets the shared particle manager.
        mergeManager.releaseCallback = { particleManager.reset() }

        // Video mode shows the player and hides the still image; every other mode does the
        // opposite.
        cameraState.mode.observe(viewLifecycleOwner) { mode ->
            binding.playerView.visibility = if (mode == CameraMode.Video) View.VISIBLE else View.GONE
            binding.imageView.visibility = if (mode == CameraMode.Video) View.GONE else View.VISIBLE
        }
        editorViewModel.filterLiveData.observe(viewLifecycleOwner) { schema ->
            val shapeView = overlayManager.currentView?.findViewById<View>(R.id.shapeView)
            if (shapeView is ShapeView) shapeView.schema = schema
        }
        // Despite its name, scaleLiveData carries the overlay opacity that the opacity panel sets.
        editorViewModel.scaleLiveData.observe(viewLifecycleOwner) { alpha ->
            overlayManager.currentView?.alpha = alpha
        }

        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            BackPressCallback(this, binding)
        )

        // The value is ignored. Any change in the weather or search data below simply rebinds
        // every overlay page, so the pages show the latest data.
        val layoutObserver = Observer<Any?> {
            overlayManager.pagerAdapter.bindAllViews()
        }

        dataViewModel.getCurrentWeatherLiveData("default").observe(viewLifecycleOwner, layoutObserver)
        dataViewModel.getCurrentWeatherLiveData("past").observe(viewLifecycleOwner, layoutObserver)
        dataViewModel.getCurrentWeatherLiveData("second_places_weather_wars").observe(
            viewLifecycleOwner, layoutObserver)
        dataViewModel.getCurrentWeatherLiveData("secondary").observe(viewLifecycleOwner, layoutObserver)
        dataViewModel.getSearchStatus("default").observe(viewLifecycleOwner, layoutObserver)
        dataViewModel.getSearchStatus("past").observe(viewLifecycleOwner, layoutObserver)
        dataViewModel.getSearchStatus("past_weather_wars").observe(viewLifecycleOwner, layoutObserver)
        dataViewModel.getSearchStatus("present_weather_wars").observe(
            viewLifecycleOwner, layoutObserver)
        // This prompt appears only when the view is first created, not after recreation, and only
        // for the "stories" category with a ratio other than 9:16. OK opens the selector with 9:16
        // already chosen.
        if (cameraState.overlayCategory.value == "stories" && cameraState.aspectRatio.value?.value != "9:16"
            && savedInstanceState == null)
            context?.let {
                AlertDialog.Builder(it)
                    .setTitle(R.string.editor_stories_ratio_title)
                    .setMessage(R.string.editor_stories_ratio_message)
                    .setPositiveButton(
                        android.R.string.ok
                    ) { _, _ ->
                        AspectRatio.fromLabel("9:16")?.let { ratio ->
                            navigation.openAspectRatioSelector(ratio)
                        }
                    }
                    .show()
            }
        return binding.root
    }

    /**
     * Paging, which the CROP tool turned off, comes back on. The photo is reloaded from its uri or
     * path, skipping any cropped bitmap, and BitmapFitListener places it into imageView.
     */
    @Subscribe
    fun onCropApply(event: CropApplyEvent) {
        overlayManager.setPagingEnabled(true)
        binding?.let { binding ->
            val photoView = binding.imageView

            Glide.with(this)
                .asBitmap()
                .load((editorViewModel.photoUri ?: editorViewModel.photoPath))
                .listener(BitmapFitListener(this, photoView))
                .submit()
        }
    }

    @Subscribe
    fun onCropCancel(event: CropCancelEvent) {
        overlayManager.setPagingEnabled(true)
        // The drawable is cleared before the bitmap is recycled, so the view never draws a
        // recycled bitmap. Nulling the bitmap makes loadPreview fall back to the uri or path.
        binding?.imageView?.setImageDrawable(null)
        editorViewModel.bitmap?.recycle()
        editorViewModel.bitmap = null
        loadPreview()
    }

    override fun onDestroy() {
        // The ad flags and the activity reference are reset, so the repository, which outlives
        // this fragment, does not hold the destroyed activity.
        adsRepository.isLoading = false
        adsRepository.isShowing = false
        adsRepository.currentActivity = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Everything that holds views or players is released before binding is cleared, while
        // those views can still be reached.
        stickerManager.removeAllViews()
        stickerManager.listener = null
        overlayManager.release()
        binding?.let {
            it.particleView.release()
        }
        mergeManager.release()
        binding = null
        super.onDestroyView()
    }

    @Subscribe
    fun onFilterCancelled(event: FilterCancelledEvent) {
        // The same step is skipped to avoid a needless decode; otherwise the preview is rebuilt
        // with the panel's default filter.
        if (editorViewModel.step == event.defaultFilterId) return
        editorViewModel.step = event.defaultFilterId
        loadPreview()
    }

    @Subscribe
    fun onFilterItemClick(event: FilterItemEvent) {
        // Picking the filter already shown does nothing.
        if (editorViewModel.step == event.filterId) return
        editorViewModel.step = event.filterId
        loadPreview()
    }

    /**
     * The event is sticky, so a pick posted before onStart registers is still delivered, and
     * removing it stops it from being delivered again. A mime type that is neither image nor video
     * leaves the mode alone but still applies the metadata rule.
     */
    @Subscribe(sticky = true)
    fun onGalleryFileSelected(event: OnGalleryFileSelected) {
        EventBus.getDefault().removeStickyEvent(event)
        val binding = binding
        val uri = event.fileUri
        val mediaItem = MediaStoreHelper.getMediaItem(uri)
        if (binding == null || mediaItem == null) return
        if (mediaItem.mimeType.startsWith("image")) {
            cameraState.mode.setValue(CameraMode.Photo)
            editorViewModel.photoUri =
                uri.toString()
            loadPreview()
        } else if (mediaItem.mimeType.startsWith("video")) {
            cameraState.mode.setValue(CameraMode.Video)
            editorViewModel.videoPath =
                uri.toString()
            // The old controller is released before it is replaced. The new one gets the
            // application context and needs its particle-reset callback set again.
            mergeManager.release()
            mergeManager = VideoTextureController(
                binding.root.context.applicationContext,
                binding.playerView,
                uri.toString(),
                settings,
                photoFilterRepository,
                mediaRepository,
                cameraState.isMuted.value ?: false)
            mergeManager.releaseCallback = { dataViewModel.particlesManager.reset() }
        }
        // With media metadata turned on, a dateTaken of -1 means no date and leaves the session
        // date as it is, and the location is read only when hasLocation is true. With it off, the
        // whole session is cleared.
        if (settings.useMediaMetadata()) {
            if (mediaItem.dateTaken != -1L) session.setSessionDate(Date(mediaItem.dateTaken))
            if (mediaItem.hasLocation()) session.setSessionLocation(
                mediaItem.latitude!!, mediaItem.longitude!!)
        } else session.clearSession()
    }

    @Subscribe
    fun onMirrorSelected(event: MirrorSelectedEvent) {
        // Each flip maps to a scale of -1, and no flip means 1, so loadPreview adds a
        // ColorAdjustment for any flipped axis.
        editorViewModel.scaleX = if (event.flipX) -1f else 1f
        editorViewModel.scaleY = if (event.flipY) -1f else 1f
        loadPreview()

        if (event.closePanel) {
            // The panel closes only when the event asks for it and a fragment transaction is
            // allowed.
            if(!isAdded || isStateSaved) return
            parentFragmentManager.popBackStack()
        }
    }

    @Subscribe
    fun onOpacityApply(event: OpacityApplyEvent) {
        editorViewModel.scaleLiveData.setValue(event.alpha)
    }

    @Subscribe
    fun onOpacityCancel(event: OpacityCancelEvent) {
        editorViewModel.scaleLiveData.setValue(event.alpha)
    }

    @Subscribe
    fun onOverlayCatalogClick(event: OverlayCatalogEvent) {
        val analytics = analyticsCenter.getAnalytics("firebase")
        if (analytics != null) {
            analytics.accept(null, "enter_skin_catalog")
            analytics.accept(null, "enter_skin_catalog_from_editor")
        }
        navigation.openSkinCatalog()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onOverlaySelected(event: OverlaySelectedEvent) {
        EventBus.getDefault()
            .removeStickyEvent(event)
        // The skin set is reloaded only when the category changes, and the item is selected only
        // when the skin id changes; each change is stored in cameraState.
        if (cameraState.overlayCategory.value != event.overlayId) {
            overlayManager.loadSkinSet(
                event.overlayId, cameraState.aspectRatio.value!!.value
            )
            cameraState.overlayCategory.setValue(event.overlayId)
        }
        if (cameraState.overlayName.value != event.skinId) {
            overlayManager.selectItem(event.overlayId, event.skinId)
            cameraState.overlayName.setValue(event.skinId)
        }
    }

    @Subscribe
    fun onPerspectiveCancel(event: RotationHolder) {
        // The rotation carried by the event is restored on the overlay's transformer.
        overlayManager.setTransformerRotation(event.rotation)
    }

    @Subscribe
    fun onRotationSelected(event: RatioSettings) {
        // A final event gives an absolute angle, while a live event gives a change to add.
        // Kotlin's % keeps the sign, so 270 plus 120 gives 390 % 360 = 30, and -90 stays -90.
        val rotation = if (event.isFinal) event.angle
        else event.angle + editorViewModel.rotationAngle
        editorViewModel.rotationAngle = rotation % 360
        loadPreview()

        if (event.isFinal) {
            if(!isAdded || isStateSaved) return
            parentFragmentManager.popBackStack()
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // In video mode no preview is decoded. The ad container is hidden when the video is a
        // Downloads or media document, and stays visible when there is no video path. Any other
        // mode reloads the photo preview.
        if (cameraState.mode.value == CameraMode.Video) {
            val adContainer = binding?.adContainer?.root
            if (adContainer != null) {
                val videoPath = editorViewModel.videoPath
                var visibility = View.VISIBLE
                if (videoPath != null) {
                    val uri = Uri.parse(videoPath)
                    if (MediaStoreHelper.isDownloadsDocument(uri) || MediaStoreHelper.isMediaDocument(uri)) {
                        visibility = View.GONE
                    }
                }
                adContainer.visibility = visibility
            }
        } else {
            loadPreview()
        }
        // The overlay mode and paging flag saved in onStop are applied again here.
        overlayManager.applyState(cameraState.overlayMode)
        overlayManager.setPagingEnabled(editorViewModel.isOverlayInteractive)
    }

    @Subscribe
    fun onStickerCatalogClick(event: StickerCatalogEvent) {
        val analytics = analyticsCenter.getAnalytics("firebase")
        if (analytics != null) {
            analytics.accept(null, "enter_stickers")
            analytics.accept(null, "enter_stickers_from_editor")
        }
        // The catalog is told whether no stickers are placed yet.
        navigation.openStickerCatalog(stickerManager.viewStack.size == 0)
    }

    @Subscribe
    fun onStickerMenuItemClick(event: OnMenuItemClickEvent) {
        when (event.menuItemId) {
            R.id.menu_overview -> {
                val overlayView = overlayManager.currentView
                if (overlayView != null) {
                    // INVISIBLE keeps the overlay's place in the layout while it is hidden;
                    // onFragmentDetached makes it visible again.
                    overlayView.visibility =
                        if (overlayView.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                }
            }
            R.id.menu_add -> stickerManager.removeAllViews()
            R.id.menu_back -> {
                // Popping is skipped once state is saved, to avoid an illegal transaction.
                if(!isAdded || isStateSaved) return
                parentFragmentManager.popBackStack()
            }
        }
    }

    @Subscribe
    fun onStickerSelected(event: ItemClickEvent) {
        stickerManager.addStickers(listOf(event.attributes))
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        // These saved values let onStart restore the same overlay mode and paging after the
        // fragment comes back.
        cameraState.overlayMode = overlayManager.state
        editorViewModel.isOverlayInteractive = overlayManager.pagingEnabled
        super.onStop()
    }

    @Subscribe
    fun onSubscriptionUpdate(event: PreferenceChangedEvent) {
        updatePremiumState()
    }

    @Subscribe
    fun onToolSelected(event: ToolSelectedEvent) {
        analyticsCenter.getAnalytics("firebase")?.accept(
            Bundle().apply {
                putString("tool_name", event.tool.editingTool?.name)
            }, "select_tool"
        )
        when (event.tool.editingTool) {
            EditingTool.RESET -> {
                // Reset takes the current skin's background name, clears the color history on the
                // overlay view, redraws the overlay, closes the panel and decodes the preview
                // again without filter or geometry.
                editorViewModel.reset(overlayManager.currentSkin?.theme?.backgroundName, false)

                val wrapperView = overlayManager.currentView
                if (wrapperView != null) {
                    editorViewModel.editHistory.reset(wrapperView)
                    wrapperView.invalidate()
                }
                overlayManager.updateOverlay(overlayManager.currentView)
                if (isAdded && !isStateSaved) parentFragmentManager.popBackStack()
                loadPreview()
            }
            EditingTool.TEXT -> openTextEditor()
            // Crop turns paging off until crop is applied, and works only in Photo mode; other
            // modes show a toast. Filters follow the same Photo-only rule.
            EditingTool.CROP -> {
                if (cameraState.mode.value == CameraMode.Photo) {
                    overlayManager.setPagingEnabled(false)
                    navigation.openCrop()
                } else {
                    context?.let {
                        Toast.makeText(it, R.string.editor_crop_photo_only, Toast.LENGTH_LONG).show()
                    }
                }
            }
            EditingTool.ASPECT_RATIO -> {
                val selectedAspectRatio = AspectRatio.fromLabel(cameraState.aspectRatio.value?.value)
                if (selectedAspectRatio != null) navigation.openAspectRatioSelector(selectedAspectRatio)
            }
            EditingTool.BACKGROUND -> {
                val shapeView = overlayManager.currentView?.findViewById<View>(R.id.shapeView)
                val schema = if (shapeView is ShapeView) shapeView.schema else null
                navigation.openBackgroundSelector(schema)
            }
            EditingTool.COLOR -> {
                editorViewModel.editHistory.appliedColor = editorViewModel.editHistory.currentColor
                navigation.openColorSelector()
            }
            EditingTool.OPACITY -> {
                // The panel starts from the overlay's current alpha, then from the stored value,
                // and finally from fully opaque.
                val alpha = overlayManager.currentView?.alpha
                    ?: editorViewModel.scaleLiveData.value ?: 1f
                navigation.openOpacity(alpha)
            }
            EditingTool.FILTERS -> {
                if (cameraState.mode.value == CameraMode.Photo) {
                    navigation.openFilters(editorViewModel.step)
                } else {
                    context?.let {
                        Toast.makeText(
                            it,
                            R.string.editor_filters_photo_only, Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            EditingTool.PERSPECTIVE -> {
                navigation.openPerspective(overlayManager.transformHelper.rotation)
            }
            EditingTool.MIRROR -> {
                navigation.openMirror(editorViewModel.scaleX, editorViewModel.scaleY)
            }
            EditingTool.ROTATION -> {
                navigation.openRotation(editorViewModel.rotationAngle)
            }
            EditingTool.DATE -> navigation.openDateEditor()
            EditingTool.LOCATION,
            EditingTool.TEMPERATURE,
            EditingTool.WEATHER,
            EditingTool.EMOJI -> {
                // the overlay's fields with their flags, as the text tool gives them
                val fields = Bundle()
                val overlay = overlayManager.currentView
                ViewTools.visitViewRecursively(overlay, app.callbacks.CallbackHandler(25, fields, ViewTools.getClassNameList(overlay)))
                navigation.openInfoEditor(event.tool.editingTool, fields)
            }
            else -> Unit
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            // CENTER_CROP fills the image view, cropping the edges that do not fit its shape.
            it.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        adsRepository.isAdPremiumActive.observe(viewLifecycleOwner) {
            updatePremiumState()
        }
        // The flag lives in the activity-scoped model and is set before the load starts, so
        // recreating the view never loads ads a second time.
        if (!editorViewModel.adsInitialized) {
            editorViewModel.adsInitialized = true
            adsRepository.load(activity) {
                updatePremiumState()
            }
        }
    }

    companion object
}
