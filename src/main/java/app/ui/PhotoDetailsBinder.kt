/*
 * Fills the details dialog of an ImageInfoDialogFragment for one photo or video URI in a single
 * suspend call. It loads the stored details on the IO dispatcher and keeps them in the fragment's
 * pendingOverlay. A video then plays in a looping ExoPlayer on the texture view, and an image
 * loads through Glide; either view is sized to screen width at the source aspect ratio. A map
 * appears when a location is known. The stored details become date, time, location and weather
 * text, and the share, cloud, menu and editor buttons are wired.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Size
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.databinding.MenuBinding
import app.data.LoadMediaDetailsByPath
import app.shared.TemperatureFormatter
import app.media.store.MediaStoreHelper
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import events.PreferenceChangedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus
import units.DegreeStyle
import whitelist.ShareHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.maps.model.LatLng
import java.util.Calendar
import java.util.Locale

class PhotoDetailsBinder(
    private val fragment: ImageInfoDialogFragment,
    private val photoUri: Uri,
    private val isVideo: Boolean,
    private val binding: MenuBinding,
    private val context: Context,
    private val fromEditor: Boolean
) {
    /**
     * Because it changes views, this must be called from a coroutine on the main thread; each
     * withContext block returns there before the views are touched again.
     */
    suspend fun bind() {
        // Local copy so that the view receivers below do not shadow it.
        val context = this.context
        val overlay = withContext(Dispatchers.IO) {
            LoadMediaDetailsByPath(fragment.repository, photoUri.toString())()
        }
        // This is stored before the view setup because the image branch reads it back through
        // fragment.pendingOverlay.
        fragment.pendingOverlay = overlay
        binding.imageView.run {
            if (isVideo) {
                visibility = View.GONE
                binding.textureView.run {
                    visibility = View.VISIBLE
                    var srcWidth = 0
                    var srcHeight = 0
                    // Stored details give the video size directly; without them the size comes
                    // from the file's own metadata.
                    if (overlay != null) {
                        srcWidth = overlay.width
                        srcHeight = overlay.height
                    } else {
                        // A null descriptor skips the block and leaves both sizes at 0. The use
                        // call closes the descriptor, and finally releases the retriever even when
                        // reading fails. A non-numeric metadata value makes toInt throw
                        // NumberFormatException, which is a RuntimeException and so is caught.
                        MediaStoreHelper.openFileDescriptor(photoUri)?.use { pfd ->
                            val retriever = MediaMetadataRetriever()
                            try {
                                retriever.setDataSource(pfd.fileDescriptor)
                                val videoWidth =
                                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
                                val videoHeight =
                                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
                                val size = Size(videoWidth, videoHeight)
                                srcWidth = size.width
                                srcHeight = size.height
                            } catch (e: RuntimeException) {
                                // Unreadable files or metadata leave the sizes at 0.
                            } finally {
                                retriever.release()
                            }
                        }
                    }
                    layoutParams = layoutParams.apply {
                        width = resources.displayMetrics.widthPixels
                        // With a width of 0 the height keeps its existing layout value, which also
                        // avoids dividing by zero. Example: a 1080-pixel-wide screen and a
                        // 1920x1080 video give 1080 * 1080 / 1920 = 607 after integer division.
                        if (srcWidth > 0) {
                            height = width * srcHeight / srcWidth
                        }
                    }
                    // The player loops the item endlessly and is stored in fragment.player, so it
                    // stays reachable after bind returns.
                    val player = ExoPlayer.Builder(context).build()
                    player.setVideoTextureView(this)
                    player.repeatMode = Player.REPEAT_MODE_ALL
                    player.setMediaItem(MediaItem.fromUri(photoUri))
                    player.prepare()
                    player.play()
                    fragment.player = player
                }
            } else {
                // Without stored details, the image loads at fit-center with memory and disk
                // caching off. Because pending below equals overlay, the sized load then does not
                // run.
                if (overlay == null) {
                    Glide.with(context)
                        .load(photoUri)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .fitCenter()
                        .into(this)
                        .clearOnDetach()
                }
                val pending = fragment.pendingOverlay
                // With stored details, the view is sized from their dimensions and Glide is asked
                // for exactly that size. A zero width or height skips both the resize and this
                // load. Example: a 1080 px screen and a 4000x3000 photo give 1080 * 3000 / 4000 =
                // 810.
                if (pending != null && pending.width > 0 && pending.height > 0) {
                    layoutParams = layoutParams.apply {
                        width = resources.displayMetrics.widthPixels
                        height = width * pending.height / pending.width
                    }
                    Glide.with(this)
                        .load(photoUri)
                        .override(layoutParams.width, layoutParams.height)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .fitCenter()
                        .into(this)
                        .clearOnDetach()
                }
            }
        }
        val mediaItem = MediaStoreHelper.readGeoTag(photoUri)
        // The geotag read from the media file wins when it has a location; otherwise the stored
        // details supply the coordinates. Exactly (0.0, 0.0) counts as no location, so the map
        // container is hidden, the same as for missing coordinates.
        val latitude = if (mediaItem != null && mediaItem.hasLocation()) mediaItem.latitude else overlay?.latitude
        val longitude = if (mediaItem != null && mediaItem.hasLocation()) mediaItem.longitude else overlay?.longitude
        val latLng = if (latitude != null && longitude != null &&
                (latitude != 0.0 || longitude != 0.0)) LatLng(latitude, longitude) else null
        if (latLng != null) {
            binding.mapView.getMapAsync(HereMarkerMapCallback(latLng))
            // Reverse geocoding runs on the background dispatcher; the details below wait for the
            // place name it gives (their location line).
            withContext(Dispatchers.IO) { fragment.reverseGeocode(latLng, context) }
        } else {
            binding.mapContainer.visibility = View.GONE
        }
        binding.run {
            val cloudItem = btnCloud
            toolbar.run {
                // Without stored details, the menu, the details text and the share and cloud
                // listeners are never set up.
                if (overlay != null) {
                    inflateMenu(R.menu.image_info_menu)
                    menu?.findItem(R.id.location)?.isVisible = false
                    detailsContainer.visibility = View.VISIBLE
                    val lines = StringBuilder()
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = overlay.timestamp.time
                    // Calendar months count from 0, hence the +1: a MONTH value of 2 prints as 03.
                    val date = String.format(
                        Locale.getDefault(),
                        "%04d-%02d-%02d",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )
                    lines.append(fragment.getString(R.string.details_date) + ": $date").append('\n')
                    val time = String.format(
                        Locale.getDefault(),
                        "%02d:%02d",
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE)
                    )
                    lines.append(fragment.getString(R.string.details_time) + ": $time").append('\n')
                    // The location line appears only when the fragment's overlayId is non-null.
                    val overlayId = fragment.overlayId
                    if (overlayId != null) {
                        lines.append(fragment.getString(R.string.details_location) + ": $overlayId").append('\n')
                    }
                    // Each weather value adds a line only when it is non-null, in a fixed order
                    // from temperature to sunset. Values pass through toInt before formatting, so
                    // a fractional reading such as 21.7 shows as 21. Sunrise and sunset use toLong
                    // instead.
                    overlay.weatherData?.let { meta ->
                        lines.append('\n')
                        val settings = fragment.settings
                        val formatter = TemperatureFormatter(context, settings)
                        val style = DegreeStyle.LONG
                        meta.temperature?.let { temp ->
                            lines.append(fragment.getString(R.string.details_temperature) + ": ${formatter.formatTemperature(temp.toInt(), style)}").append('\n')
                        }
                        meta.apparentTemperature?.let { feelsLike ->
                            lines.append(fragment.getString(R.string.details_feels_like) + ": ${formatter.formatTemperature(feelsLike.toInt(), style)}").append('\n')
                        }
                        meta.humidity?.let { level ->
                            lines.append(fragment.getString(R.string.details_humidity) + ": ${TemperatureFormatter.formatHumidity(level.toInt())}").append('\n')
                        }
                        meta.windSpeed?.let { wind ->
                            lines.append(fragment.getString(R.string.details_wind) + ": ${formatter.formatWindSpeed(wind.toInt(), true)}").append('\n')
                        }
                        meta.pressure?.let { pressure ->
                            lines.append(fragment.getString(R.string.details_pressure) + ": ${formatter.formatPressure(pressure.toInt())}").append('\n')
                        }
                        // The UV label is a fixed literal rather than a string resource, unlike
                        // the other lines.
                        meta.uvIndex?.let { uv ->
                            lines.append("Index UV: ${TemperatureFormatter.formatUvIndex(uv.toInt())}").append('\n')
                        }
                        meta.sunriseTime?.let { sunrise ->
                            lines.append(fragment.getString(R.string.details_sunrise) + ": ${TemperatureFormatter.formatTime(sunrise.toLong())}").append('\n')
                        }
                        meta.sunsetTime?.let { sunset ->
                            lines.append(fragment.getString(R.string.details_sunset) + ": ${TemperatureFormatter.formatTime(sunset.toLong())}").append('\n')
                        }
                    }
                    binding.detailsText.text = lines.toString()
                    btnShare.setOnClickListener { ShareHelper.share(context, photoUri, null) }
                    // The cloud handler receives the loaded details, which is why it is wired only
                    // inside this branch.
                    cloudItem.setOnClickListener(
                        whitelist.ClickListenerWrapper(WeatherTagsClickHandler(binding, fragment, isVideo, fromEditor, context, overlay))
                    )
                }
            }
            // Posting needs four things: a signed-in user on the Firebase app named "social", both
            // remote config flags available, and, for videos only, a premium purchase. Photos skip
            // the premium check.
            val postAllowed = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser != null &&
                fragment.remoteConfig.isAvailable("social_network_enabled") &&
                fragment.remoteConfig.isAvailable("social_network_post_adding") &&
                (!isVideo || fragment.billingRepository.isPremium())
            if (postAllowed) {
                // When the arguments ask to return to the editor and the dialog was not opened
                // from it, the cloud button is clicked at once.
                if (fragment.arguments?.getBoolean("returnToEditor", false) == true && !fromEditor) {
                    cloudItem.performClick()
                }
            } else {
                // When posting is not allowed, the cloud button is hidden and the menu button
                // forwards its click to share instead.
                cloudItem.visibility = View.GONE
                menuButton.setOnMenuButtonClickListener { btnShare.performClick() }
            }
            if (fragment.canOpenEditor) {
                fabEditor.run {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        // Opening the editor posts a sticky PreferenceChangedEvent, sets the
                        // result to cancelled and dismisses the dialog.
                        EventBus.getDefault().postSticky(PreferenceChangedEvent())
                        fragment.resultCode = Activity.RESULT_CANCELED
                        fragment.dismiss()
                    }
                }
            }
        }
    }
}
