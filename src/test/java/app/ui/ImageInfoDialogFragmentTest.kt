package app.ui

import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.location.Address
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import app.data.SaveMediaDetails
import app.databinding.MenuBinding
import app.di.ApplicationComponent
import app.di.DependencyFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import dagger.hilt.internal.GeneratedComponentManager
import ee.ActivityResultListener
import entities.PictureDetailsEntity
import entities.WeatherDataCurrentEntity
import injection.FragmentComponentImpl
import java.util.Date
import java.util.Locale
import mobi.cylerix.photoweather.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import robodevice.MediaStoreProvider
import javax.inject.Provider

/** The host's part: an application holding the app's container as DependencyFactory makes it. */
class DetailsTestApp : Application(), GeneratedComponentManager<Any> {
    val component by lazy { FragmentComponentImpl(this, ::DependencyFactory) { _, _ -> Provider { null } } }

    override fun generatedComponent(): Any = component

    override fun onCreate() {
        super.onCreate()
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("social").build()
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, options)
            FirebaseApp.initializeApp(this, options, "social")
        }
    }
}

/** The main activity's part: it holds the container that the dialog is injected from, and takes dialog results. */
class DetailsHost : FragmentActivity(), ActivityResultListener, GeneratedComponentManager<Any> {
    override fun generatedComponent(): Any = (application as DetailsTestApp).component
}

@RunWith(RobolectricTestRunner::class)
@Config(application = DetailsTestApp::class)
class ImageInfoDialogFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication() as DetailsTestApp

    /** The Firebase apps and the signed-in user live beyond one test's application: each test starts without them. */
    @After
    fun deleteFirebaseApps() {
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signOut()
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    /** The device's media store, one for the test (each file its own row). */
    @Before
    fun mediaStore() { Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media") }

    /** A file saved to the media store, with the details that the editor saves beside it. */
    private fun saved(collection: Uri, mimeType: String, latitude: Double = 0.0, longitude: Double = 0.0): Uri {
        val uri = app.contentResolver.insert(collection, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "shot." + mimeType.substringAfter('/'))
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        })!!
        app.contentResolver.openOutputStream(uri)!!.use { it.write(ByteArray(16)) }
        val weather = WeatherDataCurrentEntity(null, 60, "clear-day", null, 0, 1013, "Clear", null, null, 21, 24, 12, 5, 180, null, 10, 800)
        runBlocking {
            SaveMediaDetails(ApplicationComponent.provideMediaRepository(app.component), PictureDetailsEntity(
                path = uri.toString(), width = 40, height = 30, latitude = latitude, longitude = longitude,
                timestamp = Date(2023 - 1900, 10, 14, 9, 5), weatherData = weather, mimeType = mimeType))()
        }
        return uri
    }

    /** Opens the dialog as the editor does after a save (the device's geocoder naming [place]), and waits until it has bound the details. */
    private fun open(uri: Uri, place: Address? = null): MenuBinding {
        val host = Robolectric.buildActivity(DetailsHost::class.java).setup().get()
        val dialog = ImageInfoDialogFragment.newInstance(1548, uri, true)
        dialog.show(host.supportFragmentManager, ImageInfoDialogFragment::class.java.name)
        host.supportFragmentManager.executePendingTransactions()
        place?.let { shadowOf(dialog.geocoder).setFromLocation(listOf(it)) }
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dialog.pendingOverlay != null && dialog.binding!!.detailsText.text.isNotEmpty()) return dialog.binding!!
            Thread.sleep(20)
        }
        throw AssertionError("details not bound")
    }

    @Test
    fun savedPhotoShowsItsDateWeatherAndPlace() {
        val shown = open(saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg"))
        val text = shown.detailsText.text.toString()
        assertEquals(View.VISIBLE, shown.detailsContainer.visibility)
        assertTrue(text, text.startsWith("Date: 2023-11-14\nTime: 09:05\n"))
        assertTrue(text, text.contains("Temperature: 21°C\nHumidity: 60%\n") && text.contains("Pressure: 1013 hPa\n"))
        // no place in the file or the details: the map is hidden
        assertEquals(View.GONE, shown.mapContainer.visibility)

        // in the imperial system the pressure is in inches of mercury; a place is named by the device's geocoder
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.key_system_unit), "1").commit()
        val paris = Address(Locale.FRANCE).apply { setAddressLine(0, "Paris"); locality = "Paris"; countryName = "France"; countryCode = "FR" }
        val placed = open(saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg", 48.8584, 2.2945), paris).detailsText.text.toString()
        assertTrue(placed, placed.contains("Location: Paris, France\n") && placed.contains("Pressure: 29.91 inHg\n"))
    }

    @Test
    fun postingAVideoIsClosedWhenFree() {
        // a signed-in user may post a photo (its button waits in the closed menu); a video needs premium
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInAnonymously()
        assertEquals(View.INVISIBLE, open(saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg")).btnCloud.visibility)
        assertEquals(View.GONE, open(saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4")).btnCloud.visibility)
    }

    /** Share waits in the closed menu: the menu button, found by its word, opens it, and Share sends the chooser with the photo. */
    @Test
    fun shareSendsThePhotoThroughTheChooser() {
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInAnonymously()
        val uri = saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg")
        val shown = open(uri)
        ArrayList<View>().also { shown.fabMenu.findViewsWithText(it, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.single().performClick()
        assertEquals(View.VISIBLE, shown.btnShare.visibility)
        shown.btnShare.performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(uri, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
