package app.camera

import android.Manifest
import android.app.Application
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.content.DialogInterface
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.callbacks2.MediaPickerDialog
import app.social.feed.PostDetailFragment
import androidx.appcompat.widget.Toolbar
import mobi.cylerix.photoweather.features.social.model.SocialPost
import app.camera.ui.AdPendingState
import app.camera.ui.CameraFragment
import app.camera.ui.CameraFragment3
import app.camera.ui.CameraFragment5
import app.camera.ui.EditorFragment
import app.camera.ui.ErrorDialogFragment
import app.camera.ui.MainFragment
import billing.EntitlementUpdate
import camera.CameraMode
import camera.FacingMode
import camera.FlashMode
import com.android.billingclient.api.Purchase
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Grid
import events.PreferenceChangedEvent
import launcher.CameraDevice
import launcher.CameraFrameShadow
import launcher.VideoRecorderShadow
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.EventBus
import remoteconfig.BillingConfig
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import server.WeatherStubServer
import java.time.Duration

/** The camera page as MainFragment opens it, on both engines: preview, photo, video, controls, permission, weather overlay. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraFrameShadow::class, VideoRecorderShadow::class])
class CameraJobsTest {
    private fun idle(times: Int = 10) = repeat(times) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
    private lateinit var activity: MainActivity
    private lateinit var main: MainFragment
    private val state get() = ViewModelProvider(activity)[DataViewModel::class.java].preferenceLiveData
    private val editor get() = ViewModelProvider(activity)[EditorViewModel::class.java]

    @After
    fun clear() { System.clearProperty("remoteconfig.camera_engine") }

    private fun startOnCameraPage(engine: String, vararg permissions: String = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
        System.setProperty("remoteconfig.camera_engine", engine)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, *permissions)
        CameraDevice.install(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInAnonymously()
        idle()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        reopen(engine)
    }

    private fun reopen(engine: String) {
        System.setProperty("remoteconfig.camera_engine", engine)
        main.selectPage(1, false); idle(); main.selectPage(0, false); idle()
        CameraDevice.showPreviews(activity)
        idle()
    }

    /** A tap where the bar's capture button shows, through the window: it must be the topmost view there. */
    private fun capture() {
        val fab = main.childFragmentManager.findFragmentByTag(CameraFragment3::class.java.name)!!.requireView().findViewById<View>(R.id.fab)
        val at = IntArray(2).also { fab.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + fab.width / 2f, at[1] + fab.height / 2f, 0))
        }
        idle(1)
    }

    private fun bytes(uri: String) = activity.contentResolver.openInputStream(Uri.parse(uri))!!.use { it.readBytes() }

    @Test
    fun eachEngineShowsItsPreview() {
        startOnCameraPage("CAMERA1")
        val camera = main.childFragmentManager.findFragmentByTag(CameraFragment::class.java.name) as CameraFragment
        assertTrue(camera.binding!!.camera.isOpened)
        reopen("ANDROIDX")
        val cameraX = main.childFragmentManager.findFragmentByTag(CameraFragment5::class.java.name) as CameraFragment5
        assertEquals(View.VISIBLE, cameraX.requireView().findViewById<View>(R.id.previewView).visibility)
    }

    @Test
    fun captureButtonTakesAPhotoAndHandsItToTheEditor() {
        startOnCameraPage("CAMERA1")
        capture()
        idle()
        assertEquals("taken_photo", editor.sourceType)
        assertTrue(bytes(editor.photoPath!!).isNotEmpty())
    }

    @Test
    fun cameraXCaptureSavesToTheMediaStoreAndHandsItToTheEditor() {
        startOnCameraPage("ANDROIDX")
        capture()
        idle()
        assertEquals("taken_photo", editor.sourceType)
        assertTrue(bytes(editor.photoUri!!).isNotEmpty())
    }

    /** A stop pressed before 3 s only tells the user to wait; after it the video goes to the editor. */
    @Test
    fun eachEngineRecordsAVideoOfAtLeastThreeSecondsForTheEditor() {
        startOnCameraPage("CAMERA1")
        for (engine in listOf("CAMERA1", "ANDROIDX")) {
            state.mode.value = CameraMode.Video
            reopen(engine)
            editor.photoUri = null
            capture(); idle()
            ShadowToast.reset()
            capture(); idle(5)
            assertEquals(activity.getString(R.string.toast_wait), ShadowToast.getTextOfLatestToast())
            assertEquals(null, editor.photoUri)
            idle(30)
            capture(); idle()
            // the device writes a frame a second: a video of at least 3 s holds at least 3 JPEG frames
            val video = bytes(editor.photoUri!!)
            assertTrue(engine, (0 until video.size - 2).count { video[it] == 0xFF.toByte() && video[it + 1] == 0xD8.toByte() && video[it + 2] == 0xFF.toByte() } >= 3)
            assertEquals("taken_photo", editor.sourceType)
        }
    }

    /** Lens, flash and grid set in the camera state reach the camera: a front-lens frame lit by the flash. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun lensFlashAndGridReachEachEngine() {
        startOnCameraPage("CAMERA1")
        for (engine in listOf("CAMERA1", "ANDROIDX")) {
            state.facing.value = FacingMode.Front
            state.flashMode.value = FlashMode.On
            state.gridEnabled.value = true
            reopen(engine)
            (main.childFragmentManager.findFragmentByTag(CameraFragment::class.java.name) as CameraFragment?)?.binding?.camera?.let {
                assertEquals(listOf(Facing.FRONT, Flash.ON, Grid.DRAW_3X3), listOf(it.facing, it.flash, it.grid))
            }
            capture(); idle()
            val photo = bytes(editor.photoUri ?: editor.photoPath!!).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            val pixel = photo.getPixel(photo.width / 2, photo.height / 2)
            assertTrue(engine, Color.green(pixel) > Color.blue(pixel) && Color.red(pixel) > 100)
            editor.photoUri = null; editor.photoPath = null
        }
    }

    /** CameraX: with the device's known fix (before any location update) the overlay shows its weather; asked at the first capture, the grant reloads the camera and the next capture goes to the editor. */
    @Test
    fun cameraXShowsTheWeatherAndCapturesAfterTheGrant() {
        val server = WeatherStubServer.startAndPoint()
        try {
            val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            // the device knows its fix before the app's first location update comes (as at a cold start)
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = -33.9; longitude = 151.2; accuracy = 10f; time = System.currentTimeMillis() })
            startOnCameraPage("ANDROIDX", Manifest.permission.RECORD_AUDIO); idle(20)
            val current = ViewModelProvider(activity)[DataViewModel::class.java].weatherRepository.observeWeather("default").value!!.current!!
            val camera = main.childFragmentManager.findFragmentByTag(CameraFragment5::class.java.name) as CameraFragment5
            assertEquals("${current.temperature}°C", camera.requireView().findViewById<TextView>(R.id.temperature).text.toString())
            capture()
            val request = shadowOf(activity).lastRequestedPermission
            shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
            idle()
            assertEquals(listOf<String>(), ShadowLog.getLogsForTag("EventBus").filter { it.type == android.util.Log.ERROR }.map { it.msg })
            capture(); idle()
            assertEquals("taken_photo", editor.sourceType)
        } finally {
            server.stop()
        }
    }

    /** A photo needs the camera alone: with the microphone denied the capture still goes to the editor. */
    @Test
    fun photoIsTakenWithTheMicrophoneDenied() {
        startOnCameraPage("CAMERA1", Manifest.permission.CAMERA)
        capture(); idle()
        assertEquals("taken_photo", editor.sourceType)
    }

    /** The skin chosen by swiping the camera's pager (page 3) is the one the editor opens on. */
    @Test
    fun cameraPageSkinOpensInTheEditor() {
        startOnCameraPage("CAMERA1")
        val pager = (main.childFragmentManager.findFragmentByTag(CameraFragment::class.java.name) as CameraFragment).binding!!.viewPager
        // a pager's scroll ends as the screen is drawn
        val draw = { activity.window.decorView.let { it.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(it.width, it.height, android.graphics.Bitmap.Config.ARGB_8888))) } }
        draw(); draw(); pager.setCurrentItem(3, true); idle(); draw(); draw()
        capture(); idle()
        val editorFragment = main.childFragmentManager.findFragmentByTag(EditorFragment::class.java.name) as EditorFragment
        assertEquals(3, editorFragment.overlayManager.viewPager!!.currentItem)
    }

    /** A post's "Use this overlay" (the detail's menu, run through its toolbar) opens the camera on the post's skin. */
    @Test
    fun postsUseThisOverlayOpensTheCameraOnItsSkin() {
        startOnCameraPage("CAMERA1")
        main.selectPage(2, false); idle()
        activity.showPost(SocialPost(id = "skinned", userId = "someone", overlayId = "watermark15")); idle()
        val detail = activity.supportFragmentManager.findFragmentByTag(PostDetailFragment::class.java.name) as PostDetailFragment
        detail.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_use_skin, 0); idle()
        val camera = main.childFragmentManager.findFragmentByTag(CameraFragment::class.java.name) as CameraFragment
        assertEquals(listOf("watermark15", 3), listOf(state.overlayName.value, camera.binding!!.viewPager.currentItem))
    }

    /** Without the camera permission the screen asks; denied, the next capture shows the code's rationale. */
    @Test
    fun withoutCameraPermissionTheScreenAsksAndADenialShowsWhy() {
        startOnCameraPage("CAMERA1", Manifest.permission.RECORD_AUDIO)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        capture(); idle()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.permission_camera), message.text.toString())
    }

    /** Started with the device at a place, the camera overlay shows the weather the stand-in server computed for it. */
    @Test
    fun overlayShowsTheWeatherOfTheDevicePlace() {
        val server = WeatherStubServer.startAndPoint()
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        for (p in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(manager).setProviderEnabled(p, true)
            shadowOf(manager).setLastKnownLocation(p, Location(p).apply { latitude = -33.9; longitude = 151.2; accuracy = 10f; time = 1000L })
        }
        try {
            startOnCameraPage("CAMERA1")
            idle(20)
            val current = ViewModelProvider(activity)[DataViewModel::class.java].weatherRepository.observeWeather("default").value!!.current!!
            val camera = main.childFragmentManager.findFragmentByTag(CameraFragment::class.java.name) as CameraFragment
            assertEquals("${current.temperature}°C", camera.binding!!.viewPager.findViewById<TextView>(R.id.temperature).text.toString())
            // with no weather_provider set, Foreca (its token, then the hourly forecast) gives it
            assertTrue(server.requests.toString(), server.requests.any { it.contains("foreca/api/v1/forecast/hourly/") && it.contains("location=151.20%2C-33.90") })
        } finally {
            server.stop()
        }
    }

    /**
     * Unpaid, a premium skin's page shows its lock on the camera page. Taken and saved under it, a free user is offered
     * the purchase; the store stand-in ends it unbought: still locked, nothing saved. "Watch a video" shows the rewarded
     * ad, whose reward saves it. Bought (set by this test), the camera page's lock opens and a save asks for nothing.
     */
    @Test
    fun premiumSkinOffersThePurchaseAndStaysLockedUntilPaid() {
        // the device is online (a purchase needs the network)
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        startOnCameraPage("CAMERA1")
        val pager = (main.childFragmentManager.findFragmentByTag(CameraFragment::class.java.name) as CameraFragment).binding!!.viewPager
        pager.currentItem = 3 // watermark15, the premium skin of the first set
        idle()
        fun shown(pager: ViewGroup) = (0 until pager.childCount).count { pager.getChildAt(it).findViewById<View>(R.id.premiumLock)?.visibility == View.VISIBLE }
        fun locks(pager: ViewGroup): Int {
            EventBus.getDefault().post(PreferenceChangedEvent()); idle()
            return shown(pager)
        }
        assertEquals(1, shown(pager))
        capture(); idle()
        val pages = main.childFragmentManager
        val editorPager = (pages.findFragmentByTag(EditorFragment::class.java.name) as EditorFragment).overlayManager.viewPager!!
        editorPager.setCurrentItem(3, false)
        idle()
        fun saved() = activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count }
        fun save() { EventBus.getDefault().post(AdPendingState(0)); idle() }
        fun pick(button: Int) { (pages.findFragmentByTag(MediaPickerDialog::class.java.name) as MediaPickerDialog).requireView().findViewById<View>(button).performClick(); idle() }
        save()
        pick(R.id.premiumButton)
        val offer = pages.findFragmentByTag(ErrorDialogFragment::class.java.name) as ErrorDialogFragment
        (offer.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(ShadowLog.getLogsForTag("PlayStore").any { it.msg.contains("onPurchasesUpdated") && it.msg.contains("responseCode = [1]") })
        assertEquals(listOf(0, 1), listOf(saved(), locks(editorPager)))
        save()
        pick(R.id.rewardButton)
        assertTrue(ShadowLog.getLogsForTag("AdsRepository").any { it.msg.startsWith("rewardEarned") })
        assertEquals(1, saved())
        EntitlementUpdate(activity.billingRepository.playStore, arrayListOf(Purchase("""{"productId":"${BillingConfig.SKU_YEARLY_1}","purchaseTime":${System.currentTimeMillis()},"purchaseToken":"t"}""", "s"))).run()
        idle()
        assertEquals(0, locks(pager))
        save()
        assertEquals(2, saved())
    }
}
