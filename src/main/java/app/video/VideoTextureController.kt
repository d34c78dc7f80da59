/*
 * Plays one source video on a TextureView and exports edited pictures and videos to the gallery.
 * Registering as the view's listener in init starts the flow. When the surface texture is
 * available, the source is resolved to a path, and a MediaPlayer is created on a new Surface,
 * scaled by fitVideoToView and started. The texture's destruction or a call to release then tears
 * down the player, the Surface, the texture and the link to the view. The merge methods show the
 * fragment's progress dialog and hand the work to export tasks or a Glide load. saveBitmap writes
 * a bitmap into a new MediaStore entry with EXIF tags, and storeMediaRecord stores its details
 * record before the entry is published.
 */
package app.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.Surface
import android.view.TextureView
import com.google.android.gms.maps.model.LatLng
import java.io.File
import java.io.FileNotFoundException
import java.util.Date
import java.util.Locale
import kotlin.Pair
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent
import app.media.store.MediaStoreHelper
import app.photo.filters.AppSettings
import app.photo.filters.FilterCatalog
import app.photo.filters.SettingsStore
import app.data.MediaRepository
import app.data.SaveMediaDetails
import androidx.exifinterface.media.ExifInterface
import android.widget.FrameLayout
import app.camera.ui.EditorFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions
import imageutils.setDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mobi.cylerix.commonjava.math.Rectangle
import entities.PictureDetailsEntity
import entities.WeatherDataCurrentEntity
import geocoding.AddressComponent
import transformation.ColorAdjustment
import image.ImageDimensions
import app.media.store.ImageFormat

/**
 * The view is held as a nullable var because release drops it; after that, transforms and listener
 * changes made here reach no view.
 */
class VideoTextureController(
    val context: Context,
    private var textureView: TextureView?,
    private val sourceUri: String?,
    val settings: AppSettings,
    private val photoFilterRepository: FilterCatalog,
    private val mediaRepository: MediaRepository,
    val autoPlay: Boolean
) : TextureView.SurfaceTextureListener {

    /**
     * Set only after a player was created and started in onSurfaceTextureAvailable; it stays null
     * while the source cannot be resolved or opened.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Called when playback completes, but only with autoPlay set; release clears it so it is not
     * called after teardown.
     */
    var releaseCallback: (() -> Unit)? = null
    /**
     * Wraps the view's SurfaceTexture for the player and is kept so release can free it.
     */
    private var surface: Surface? = null

    init {
        textureView?.surfaceTextureListener = this
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // A null sourceUri, a failed MediaStore lookup or a content Uri without a matching row
        // gives null, and then nothing is played.
        val uri = sourceUri?.let { resolveMediaPath(Uri.parse(it)) }
        if (uri == null) return

        // Created before the player so it can be attached at once; it is released below if the
        // player cannot be created, since no field holds it yet.
        val surface = Surface(surfaceTexture)
        // MediaPlayer.create prepares the player synchronously and returns null when the Uri
        // cannot be played.
        val mp = MediaPlayer.create(context, uri)?.apply {
            setSurface(surface)
            isLooping = false
            setOnCompletionListener {
                if (autoPlay) releaseCallback?.invoke()
            }
        } ?: run {
            surface.release()
            return
        }
        // The transform is set before start so the first frames already keep the video's aspect
        // ratio.
        fitVideoToView(mp, width, height)
        mp.start()
        // Both fields are filled only on success, so on failure release finds neither.
        mediaPlayer = mp
        this.surface = surface
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // Recomputes the scale for the new view size; before a player exists nothing happens.
        mediaPlayer?.let { fitVideoToView(it, width, height) }
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // Puts the view's transform back to unscaled before teardown.
        textureView?.setTransform(Matrix().apply { setScale(1f, 1f) })
        release()
        // Returning true leaves the release of the SurfaceTexture to the TextureView, and no
        // rendering follows this call.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) = Unit

    // Maps a MediaStore content Uri to the file path stored for it; other Uris are returned unchanged
    fun resolveMediaPath(uri: Uri): Uri? {
        // Uris that MediaStoreHelper reports as file Uris skip the lookup; every other Uri is
        // looked up as a video id.
        if (MediaStoreHelper.isFileUri(uri)) return uri

        return try {
            val projection = arrayOf(MediaStore.Video.Media.DATA)
            val selection = "${MediaStore.Video.Media._ID}=?"
            val id = uri.toString().split('/').last()
            // Queries the external video table for the DATA column of the row with that _ID; a
            // null cursor makes the whole lookup null.
            context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                arrayOf(id),
                null
            )?.use { cursor ->
                val index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                if (cursor.moveToFirst()) {
                    Uri.parse(cursor.getString(index))
                } else null
            }
        } catch (e: Exception) {
            // Any failure, including a missing DATA column from getColumnIndexOrThrow, is printed
            // and treated as no path.
            e.printStackTrace()
            null
        }
    }

    // Scales the texture around the view centre so the video keeps its aspect ratio
    fun fitVideoToView(mp: MediaPlayer, viewWidth: Int, viewHeight: Int) {
        // setScale pivots on the view centre, given by its last two arguments, so any overflow
        // spreads equally to both sides.
        val matrix = Matrix()
        val videoWidth = mp.videoWidth.toFloat()
        val videoHeight = mp.videoHeight.toFloat()

        // While any size is zero, for example before the video size is known, the earlier
        // transform is kept.
        if (viewWidth > 0 && viewHeight > 0 && videoWidth > 0 && videoHeight > 0) {
            val videoRatio = videoWidth / videoHeight

            // The TextureView first stretches the video over the whole view, so one axis is
            // rescaled by the view's ratio times the video's. For a landscape 1920x1080 video in a
            // 1080x1920 view, x is scaled by 1920/1080 × 1.778 ≈ 3.16. That gives a picture 3413
            // pixels wide over the 1920 height, which is 16:9 again, with its sides outside the
            // view.
            if (videoWidth > videoHeight) {
                matrix.setScale(viewHeight.toFloat() / viewWidth * videoRatio, 1f, viewWidth / 2f, viewHeight / 2f)
            } else {
                // Portrait and square videos scale y instead: 1080x1920 in a 1080x1080 view gives
                // a y scale of 1 × 1.778, so the picture is 1920 high and its top and bottom fall
                // outside the view.
                matrix.setScale(1f, viewWidth.toFloat() / viewHeight * (videoHeight / videoWidth), viewWidth / 2f, viewHeight / 2f)
            }

            textureView?.setTransform(matrix)
        }
    }

    /**
     * Builds Glide options for loading a photo with the filter chosen by mode and an optional
     * colour adjustment; mergeAnimatedImage calls it with neutral colour values.
     */
    fun buildRequestOptions(
        mode: Int,
        brightness: Float,
        contrast: Float,
        saturation: Float,
        width: Int?
    ): RequestOptions {
        // width must not be null and bounds the decode to a width-by-width box; the memory cache
        // is skipped and RGB_565, 2 bytes per pixel without alpha, is preferred.
        val requestOptions = RequestOptions()
            .override(width!!, width)
            .format(DecodeFormat.PREFER_RGB_565)
            .skipMemoryCache(true)
        val transformations = ArrayList<Transformation<Bitmap>>()

        // Mode 0 adds no filter; any other value selects the entry at that index of the catalog's
        // filters, and all of that entry's transformations are added.
        if (mode != 0) {
            transformations.addAll(photoFilterRepository.filters[mode].asList())
        }
        // Brightness 0, contrast 1 and saturation 1 are the neutral values; any other combination,
        // such as brightness 0.1, adds one ColorAdjustment.
        if (!(brightness == 0.0f && contrast == 1.0f && saturation == 1.0f)) {
            transformations.add(ColorAdjustment(brightness, contrast, saturation))
        }
        // The transformations run in list order, filter before colour adjustment; with none, the
        // options carry no transform.
        return if (transformations.isNotEmpty()) {
            requestOptions.transform(MultiTransformation(*transformations.toTypedArray()))
        } else {
            requestOptions
        }
    }

    /**
     * The callback is cleared first so no owner code runs during teardown; then the player, the
     * Surface and finally the view's texture and listener are let go.
     */
    fun release() {
        releaseCallback = null
        mediaPlayer?.let { mp ->
            try {
                // stop can throw in some player states; the exception is printed so the player is
                // still released.
                mp.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mp.setOnCompletionListener(null)
            mp.release()
        }
        surface?.release()
        surface = null
        // When release is called directly rather than from onSurfaceTextureDestroyed, this also
        // frees the view's texture.
        textureView?.surfaceTexture?.release()
        // With the listener removed and the view dropped, later size or destroy callbacks reach no
        // view, and fitVideoToView changes no transform.
        textureView?.surfaceTextureListener = null
        textureView = null
    }

    /**
     * Saves the editor's picture: [photoView], the frame of the filtered photo with its overlay and
     * stickers, is drawn at the photo's size (SnapshotExportTask), saved to the gallery with its
     * record, and handed back to [fragment]'s handleMergedFile. [date] is the EXIF date; the
     * [category] and [overlayId] are kept as the record's collection and overlay.
     */
    fun mergeImage(
        filterId: Int, rotation: Float, scaleX: Float, scaleY: Float, photoView: FrameLayout?, date: Date,
        includeDate: Boolean, includeLocation: Boolean, latLng: LatLng?, category: String?, overlayId: String?,
        captureTime: Long, temperature: Int?, weatherData: WeatherDataCurrent?, forecast: Any?, image: Any?,
        fragment: EditorFragment
    ) {
        // Without a frame the method returns before the progress dialog is shown;
        // mergeAnimatedImage does the same.
        val frame = photoView ?: return
        fragment.showProgressDialog()
        // A Bitmap gives its own size, a String is read as a Uri, and anything else, or a failed
        // read, gives 0 by 0.
        val size = when (image) {
            is Bitmap -> Pair(image.width, image.height)
            is String -> try { ImageDimensions.getSize(context, Uri.parse(image)) } catch (e: Exception) { Pair(0, 0) }
            else -> Pair(0, 0)
        }
        // Without the photo's size the frame's own size is used.
        val crop = if (size.first > 0 && size.second > 0) Rectangle(0f, 0f, size.first.toFloat(), size.second.toFloat())
        else Rectangle(0f, 0f, frame.width.toFloat(), frame.height.toFloat())
        // Only the AddressComponent items of a list are kept; a forecast that is not a list gives
        // an empty list.
        @Suppress("UNCHECKED_CAST")
        val places = (forecast as? List<*>)?.filterIsInstance<AddressComponent>() ?: emptyList()
        // A null category or overlay becomes an empty string for the export and its record.
        val task = SnapshotExportTask(frame, crop, this, category ?: "", overlayId ?: "", date, captureTime, latLng,
            temperature, weatherData, places, includeDate, includeLocation, fragment)
        // The task is started on the main dispatcher, and this method returns before it finishes.
        GlobalScope.launch(Dispatchers.Main) { task.run() }
    }

    /**
     * An animated overlay's picture, as a video: the photo is loaded with its filter and cut to the
     * frame's shape, and OpenGlVideoExportTask (through SnapshotLoadListener) encodes it under the
     * overlay's animation. The [category] and [overlayId] are kept as the record's collection and overlay.
     */
    fun mergeAnimatedImage(
        filterId: Int, rotation: Float, scaleX: Float, scaleY: Float, photoView: FrameLayout?,
        includeDate: Boolean, includeLocation: Boolean, latLng: LatLng?, category: String?, overlayId: String?,
        captureTime: Long, weatherData: WeatherDataCurrent?, image: Any?, fragment: EditorFragment
    ) {
        val frame = photoView ?: return
        fragment.showProgressDialog()
        // The size rules are the same as in mergeImage, but here a 0 size ends the merge.
        val size = when (image) {
            is Bitmap -> Pair(image.width, image.height)
            is String -> try { ImageDimensions.getSize(context, Uri.parse(image)) } catch (e: Exception) { Pair(0, 0) }
            else -> Pair(0, 0)
        }
        // A photo or frame without a size cannot give a crop, so the fragment gets a merge_failed
        // error instead of a load; a String that ImageDimensions cannot read also ends up here.
        if (size.first <= 0 || size.second <= 0 || frame.width <= 0 || frame.height <= 0) {
            fragment.showError(FileNotFoundException(context.getString(mobi.cylerix.photoweather.R.string.merge_failed)))
            // Otherwise the photo is loaded with filterId as the filter and neutral colours. A
            // 4000x3000 photo gets a 4000 by 4000 box, and submit hands the result to
            // SnapshotLoadListener without waiting.
            return
        }
        // The frame's shape, as large as the photo holds it, in the middle of the photo.
        val crop = Rectangle(0f, 0f, frame.width.toFloat(), frame.height.toFloat())
            .fitInside(Rectangle(0f, 0f, size.first.toFloat(), size.second.toFloat()))
        // The photo's longer side as the box keeps its full size (Glide does not scale up).
        Glide.with(context).asBitmap().load(image)
            .apply(buildRequestOptions(filterId, 0.0f, 1.0f, 1.0f, maxOf(size.first, size.second)))
            .listener(SnapshotLoadListener(fragment, this, latLng, crop, frame, category ?: "", overlayId ?: "",
                captureTime, weatherData, null, includeDate, includeLocation))
            .submit()
    }

    /**
     * The editor's video with [overlayView] drawn over each frame, cut to [aspectRatio], encoded by
     * VideoExportTask (MediaEncoder) and saved to the gallery with its record, then handed to
     * [fragment]'s handleMergedFile. Without a source video the merge fails.
     */
    fun mergeVideo(
        overlayView: FrameLayout, aspectRatio: String, includeDate: Boolean, includeLocation: Boolean, latLng: LatLng?,
        category: String?, overlayId: String?, captureTime: Long, temperature: Int?, weatherData: WeatherDataCurrent?,
        forecast: Any?, fragment: EditorFragment
    ) {
        // The progress dialog is shown before the source check, so a missing source ends with an
        // error after it.
        fragment.showProgressDialog()
        // Copied to a local so the null check carries over to the task's constructor.
        val source = sourceUri
        if (source == null) {
            fragment.showError(FileNotFoundException(context.getString(mobi.cylerix.photoweather.R.string.merge_failed)))
            return
        }
        // Unlike mergeImage, a forecast that is not a list passes null here rather than an empty
        // list.
        val places = (forecast as? List<*>)?.filterIsInstance<AddressComponent>()
        val task = VideoExportTask(this, source, latLng, fragment, overlayView, aspectRatio, category ?: "", overlayId ?: "",
            captureTime, temperature, weatherData, places, includeDate, includeLocation)
        // Encoding is started on the IO dispatcher, and this method returns at once.
        GlobalScope.launch(Dispatchers.IO) { task.run() }
    }

    companion object {
        /**
         * Runs in order: create the MediaStore entry, write and tag a temporary file, copy it into
         * the entry, then store the record and publish. Null means no entry could be created or
         * the copy failed; on success the entry's Uri is returned.
         */
        suspend fun saveBitmap(
            controller: VideoTextureController,
            bitmap: Bitmap,
            category: String?,
            overlayId: String?,
            date: Date,
            captureTime: Long,
            latLng: LatLng?,
            temperature: Int?,
            weatherDataCurrent: WeatherDataCurrent?,
            list: List<AddressComponent>?,
            includeDate: Boolean,
            includeLocation: Boolean
        ): Uri? {
            // A JPEG quality of -1 in the settings selects PNG for the entry, matching the
            // compression below; a null entry ends the save before any file is written.
            var saveMediaResult = MediaStoreHelper.createMediaEntry(
                if ((controller.settings as SettingsStore).getJpegQuality() == -1) ImageFormat.PNG else ImageFormat.JPEG,
                null
            ) ?: return null

            // The picture is written to a file in the app's cache first: ExifInterface saves its tags
            // through a file path, and the tagged file is then copied into the entry.
            val picture = File.createTempFile("export", null, controller.context.cacheDir)
            picture.outputStream().use {
                // -1 means PNG; a JPEG quality is raised halfway towards 100
                val quality = (controller.settings as SettingsStore).getJpegQuality()
                // For example, quality 80 becomes 80 + 20/2 = 90, 90 becomes 95 and 0 becomes 50;
                // PNG is written with 100, which lossless PNG ignores.
                bitmap.compress(
                    if (quality == -1) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                    if (quality == -1) 100 else quality + (100 - quality) / 2,
                    it
                )
            }

            // The extension decides whether EXIF tags are written, so it is taken from the entry's
            // MIME type.
            val mimeType = saveMediaResult.mimeType
            // The text after the last '.' wins, else the text after the last '/', else the whole
            // type: "image/jpeg" gives "jpeg", and "IMAGE/PNG" gives "png" after lowercasing.
            val extension = if (mimeType.contains(".")) {
                mimeType.substringAfterLast(".")
            } else if (mimeType.contains("/")) {
                mimeType.substringAfterLast("/")
            } else {
                mimeType
            }
            val fileExtension = extension.lowercase(Locale.ROOT)

            // Other types, such as "gif", get no EXIF tags but are still copied and recorded.
            when (fileExtension) {
                "jpg", "png", "jpeg", "webp" -> {
                    // A file that ExifInterface cannot open is still saved, only without the tags.
                    val exif = try {
                        ExifInterface(picture.path)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (exif != null) {
                        exif.setDateTime(date)
                        if (latLng != null) {
                            // Out-of-range or NaN coordinates throw out of saveBitmap before
                            // the picture reaches the entry, its record is stored or it is published.
                            if (latLng.latitude > 90.0 || latLng.latitude < -90.0 || java.lang.Double.isNaN(latLng.latitude)) {
                                throw IllegalArgumentException("Latitude value " + latLng.latitude + " is not valid.")
                            }
                            if (latLng.longitude > 180.0 || latLng.longitude < -180.0 || java.lang.Double.isNaN(latLng.longitude)) {
                                throw IllegalArgumentException("Longitude value " + latLng.longitude + " is not valid.")
                            }
                            // Coordinates are written only when a location exists; a null latLng
                            // leaves just the date.
                            exif.setLatLong(latLng.latitude, latLng.longitude)
                        }
                        // saveAttributes rewrites the temporary file, and its I/O errors are not
                        // caught here, so they leave saveBitmap.
                        exif.saveAttributes()
                    }
                }
            }

            try {
                // If the entry cannot be opened or written, null is returned and no record is
                // stored or published.
                ParcelFileDescriptor.AutoCloseOutputStream(saveMediaResult.openDescriptor()).use { output ->
                    picture.inputStream().use { it.copyTo(output) }
                }
            } catch (e: Exception) {
                // On a failed copy the temporary file is still deleted before null is returned.
                e.printStackTrace()
                picture.delete()
                return null
            }
            picture.delete()

            // Media type 0 makes storeMediaRecord read the image's size; with no original media or
            // path, the record's original Uri stays null.
            controller.storeMediaRecord(saveMediaResult.uri, 0, category, overlayId, captureTime, latLng, temperature, weatherDataCurrent, list, null, null, includeDate, includeLocation)
            // The entry is published only after its record is stored, so an exception from storing
            // leaves it unpublished.
            MediaStoreHelper.publishMedia(saveMediaResult.uri)
            return saveMediaResult.uri
        }

    }

    /**
     * Builds the picture-details record for a saved media Uri and stores it by invoking
     * SaveMediaDetails. Type 1 takes its width and height from video metadata, and any other type
     * from ImageDimensions. The weather snapshot is copied field by field into an entity.
     */
    suspend fun storeMediaRecord(mediaUri: Uri, mediaType: Int, category: String?, overlayId: String?, captureTime: Long, latLng: LatLng?, temperature: Int?, weatherDataCurrent: WeatherDataCurrent?, list: List<AddressComponent>?, originalMedia: Any?, filePath: String?, includeDate: Boolean, includeLocation: Boolean) {
        // The resolver's MIME type may be null and is stored as it is.
        val mimeType = context.contentResolver?.getType(mediaUri)
        val path = mediaUri.toString()

        val width: Int
        val height: Int
        if (mediaType == 1) {
            var widthText: String? = null
            var heightText: String? = null
            // Without a descriptor both texts stay null, and the video is recorded as 0 by 0.
            MediaStoreHelper.openFileDescriptor(mediaUri)?.use {
                val mediaMetadataRetriever = MediaMetadataRetriever()
                try {
                    mediaMetadataRetriever.setDataSource(it.fileDescriptor)
                    widthText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    heightText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                } finally {
                    // The retriever is released even when setDataSource throws; that exception
                    // still leaves this method.
                    mediaMetadataRetriever.release()
                }
            }
            // Metadata comes back as decimal text, so "1920" is parsed to 1920.
            width = if (widthText != null) Integer.parseInt(widthText!!) else 0
            height = if (heightText != null) Integer.parseInt(heightText!!) else 0
        } else {
            // A size that cannot be read is stored as 0 by 0.
            val pair = try {
                ImageDimensions.getSize(context, mediaUri)
            } catch (e: Exception) {
                Pair(0, 0)
            }
            width = pair.first
            height = pair.second
        }

        // Without a location the record stores 0.0, 0.0.
        val latitude = latLng?.latitude ?: 0.0
        val longitude = latLng?.longitude ?: 0.0
        // Only components typed "locality" or "feature" are kept, as names in list order; a null
        // list stores no places.
        val addressNames: List<String> = list?.let {
            it.filter {
                (it.type == "locality" || it.type == "feature")
            }
                .map {
                    it.name
                }
        } ?: emptyList()

        // A Uri original is stored as its text; otherwise only a video (type 1) stores filePath,
        // and images store null.
        val mediaFilepath = if (originalMedia is Uri) originalMedia.toString() else if (mediaType == 1) filePath else null

        // The record keeps the category and the skin as the collection and overlay that the
        // photo-details dialog opens again in the editor.
        SaveMediaDetails(
            mediaRepository,
            PictureDetailsEntity(
                path = path,
                width = width,
                height = height,
                overlayId = overlayId,
                collectionId = category,
                latitude = latitude,
                longitude = longitude,
                timestamp = Date(captureTime),
                displayTemperature = temperature,
                places = addressNames.toMutableList(),
                weatherData = weatherDataCurrent?.let { WeatherDataCurrentEntity(temperature = it.temperature, temperatureLow = it.temperatureLow, temperatureHigh = it.temperatureHigh, apparentTemperature = it.apparentTemperature, summary = it.summary, localTime = it.localTime, humidity = it.humidity, pressure = it.pressure, precip = it.precip, uvIndex = it.uvIndex, windDirection = it.windDirection, windSpeed = it.windSpeed, windGust = it.windGust, sunriseTime = it.sunriseTime, sunsetTime = it.sunsetTime, icon = it.icon, id = -1) },
                customDate = includeDate,
                customLocation = includeLocation,
                originalImageUri = mediaFilepath,
                mimeType = mimeType
            )
        )()
    }
}
