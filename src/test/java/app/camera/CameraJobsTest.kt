package app.camera

import android.Manifest
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.camera.ui.CameraFragment
import app.camera.ui.CameraFragment3
import app.camera.ui.CameraFragment5
import app.camera.ui.MainFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import launcher.CameraDevice
import launcher.CameraFrameShadow
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The camera page as MainFragment opens it, on both engines, and a photo taken with the capture button. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraFrameShadow::class])
class CameraJobsTest {
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }

    @After
    fun clear() { System.clearProperty("remoteconfig.camera_engine") }

    private fun startOnCameraPage(engine: String): Pair<MainActivity, MainFragment> {
        System.setProperty("remoteconfig.camera_engine", engine)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        CameraDevice.install(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInAnonymously()
        idle()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        main.selectPage(1, false)
        idle()
        main.selectPage(0, false)
        idle()
        CameraDevice.showPreviews(activity)
        idle()
        return activity to main
    }

    @Test
    fun eachEngineShowsItsPreview() {
        val (_, main) = startOnCameraPage("CAMERA1")
        val camera = main.childFragmentManager.findFragmentByTag(CameraFragment::class.java.name) as CameraFragment
        assertTrue(camera.binding!!.camera.isOpened)
        System.setProperty("remoteconfig.camera_engine", "ANDROIDX")
        main.selectPage(1, false); idle(); main.selectPage(0, false); idle()
        val cameraX = main.childFragmentManager.findFragmentByTag(CameraFragment5::class.java.name) as CameraFragment5
        assertEquals(View.VISIBLE, cameraX.requireView().findViewById<View>(R.id.previewView).visibility)
    }

    @Test
    fun captureButtonTakesAPhotoAndHandsItToTheEditor() {
        val (activity, main) = startOnCameraPage("CAMERA1")
        val bar = main.childFragmentManager.findFragmentByTag(CameraFragment3::class.java.name) as CameraFragment3
        bar.requireView().findViewById<View>(R.id.fab).performClick()
        idle()
        val editor = ViewModelProvider(activity)[EditorViewModel::class.java]
        assertEquals("taken_photo", editor.sourceType)
        assertTrue(File(Uri.parse(editor.photoPath).path!!).length() > 0)
    }

    @Test
    fun cameraXCaptureSavesToTheMediaStoreAndHandsItToTheEditor() {
        val (activity, main) = startOnCameraPage("ANDROIDX")
        val bar = main.childFragmentManager.findFragmentByTag(CameraFragment3::class.java.name) as CameraFragment3
        bar.requireView().findViewById<View>(R.id.fab).performClick()
        idle()
        val editor = ViewModelProvider(activity)[EditorViewModel::class.java]
        assertEquals("taken_photo", editor.sourceType)
        activity.contentResolver.openInputStream(Uri.parse(editor.photoUri))!!.use { assertTrue(it.read() >= 0) }
    }
}
