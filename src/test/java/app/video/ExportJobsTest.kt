package app.video

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.camera.ui.AdPendingState
import app.camera.ui.CameraFragment3
import app.camera.ui.EditorFragment
import app.camera.ui.MainFragment
import app.ui.ImageInfoDialogFragment
import badge.share.ImageLoadListener
import camera.CameraMode
import com.bumptech.glide.load.DataSource
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import launcher.CameraDevice
import launcher.CameraFrameShadow
import launcher.VideoRecorderShadow
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

/** The editor's save as the camera hands it a shot: a photo with its EXIF date and place, then shared; a video through MediaEncoder. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraFrameShadow::class, VideoRecorderShadow::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportJobsTest {
    private fun idle(times: Int = 10) = repeat(times) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
    private lateinit var activity: MainActivity
    private lateinit var main: MainFragment
    private val app get() = RuntimeEnvironment.getApplication()
    private val state get() = ViewModelProvider(activity)[DataViewModel::class.java].preferenceLiveData

    @After
    fun clear() { System.clearProperty("remoteconfig.camera_engine") }

    /** The camera page at the device's place, and a capture (in [mode]) handed to the editor. */
    private fun shoot(mode: CameraMode, seconds: Int = 0, skin: Pair<String, String>? = null): EditorFragment {
        System.setProperty("remoteconfig.camera_engine", "CAMERA1")
        shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        CameraDevice.install(app)
        val manager = app.getSystemService(LocationManager::class.java)
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(manager).setProviderEnabled(it, true) }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInAnonymously()
        idle()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The device's fix where the shot is taken.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -33.9; longitude = 151.2; accuracy = 10f; time = System.currentTimeMillis() })
        main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        state.mode.value = mode
        skin?.let { state.overlayCategory.value = it.first; state.overlayName.value = it.second }
        main.selectPage(1, false); idle(); main.selectPage(0, false); idle()
        CameraDevice.showPreviews(activity); idle()
        val fab = main.childFragmentManager.findFragmentByTag(CameraFragment3::class.java.name)!!.requireView().findViewById<View>(R.id.fab)
        fab.performClick(); idle()
        if (seconds > 0) { idle(seconds * 10); fab.performClick(); idle() }
        return main.childFragmentManager.findFragmentByTag(EditorFragment::class.java.name) as EditorFragment
    }

    /** The last entry of [collection], once the details dialog shows the saved file. */
    private fun savedUri(collection: Uri): Uri {
        idle(30)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(ImageInfoDialogFragment::class.java.name))
        app.contentResolver.query(collection, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!.use {
            assertTrue(it.moveToLast())
            return Uri.withAppendedPath(collection, it.getLong(0).toString())
        }
    }

    @Test
    fun savedPhotoCarriesTheShotsDateAndPlaceAndIsShared() {
        shoot(CameraMode.Photo)
        val before = System.currentTimeMillis() / 1000 * 1000
        EventBus.getDefault().post(AdPendingState(0))
        val uri = savedUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val exif = app.contentResolver.openInputStream(uri)!!.use { ExifInterface(it) }
        val latLong = exif.latLong!!
        assertEquals(-33.9, latLong[0], 1e-4)
        assertEquals(151.2, latLong[1], 1e-4)
        val taken = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)!!)!!.time
        assertTrue(taken in before..System.currentTimeMillis())

        // The details dialog's share: the system chooser sends the saved picture.
        val dialog = activity.supportFragmentManager.findFragmentByTag(ImageInfoDialogFragment::class.java.name) as ImageInfoDialogFragment
        dialog.requireView().findViewById<View>(R.id.btnShare).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // A post's picture is shared from the app's cache through the manifest's FileProvider.
        ImageLoadListener(app, ImageLoadListener.SHARE).onResourceReady(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "", null, DataSource.LOCAL, true)
        val stream = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("mobi.cylerix.weathershotapp.provider", stream.authority)
        assertTrue(app.contentResolver.openInputStream(stream)!!.use { it.readBytes() }.isNotEmpty())
    }

    /** A recorded video is encoded again with the overlay over each frame: a frame a second in the stand-in device. */
    @Test
    fun recordedVideoIsExportedWithItsOverlayThroughTheEncoder() {
        shoot(CameraMode.Video, seconds = 4)
        EventBus.getDefault().post(AdPendingState(1))
        val uri = savedUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        val size = MediaEncoder.outputSize(640, 480, state.aspectRatio.value!!.value)
        val video = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // The device's encoder passes NV12 frames through: at least three frames of the output size.
        assertTrue(video.size.toString(), video.size >= 3 * size.width() * size.height() * 3 / 2)
        // The camera's frame is dark blue in its middle; the skin's white text there is the overlay's.
        val (w, h) = size.width() to size.height()
        assertTrue((h / 3 * w until 2 * h / 3 * w).any { video[it].toInt() and 0xFF > 200 })
    }

    /** A photo under an animated skin (a Lottie animation) is saved as a video of the animation over the photo. */
    @Test
    fun photoUnderAnAnimatedSkinIsSavedAsAVideo() {
        shoot(CameraMode.Photo, skin = "watermarks" to "lottie2")
        EventBus.getDefault().post(AdPendingState(0))
        idle(100)
        val uri = savedUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        val video = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // The animation's length in frames of one size, each drawn again.
        assertTrue(video.size.toString(), video.size > 0 && video.size % (MediaEncoder.ANIMATION_SECONDS * MediaEncoder.FRAME_RATE) == 0)
    }
}
