/*
 * Drives the place picker end to end in MainActivity: openEditor takes a photo into the editor
 * with a chosen skin, and pickTheTower answers the picker's map tap with a prepared geocoder
 * result and taps that suggestion. Each test then checks where the pick lands. The first test
 * reaches the picker from the text editor dialog and reads the place back from the dialog, the
 * session and the overlay. The second reaches it from the weather-wars button and checks that the
 * second place's weather arrives. openEditor sets activity, which the second test reads
 * afterwards.
 */
package app.callbacks2

import android.Manifest
import android.app.Application
import android.location.Address
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.camera.ui.EditorFragment
import app.camera.ui.MainFragment
import app.maps.MapClickHandler
import app.photo.filters.SessionStore
import app.settings2.EditWeatherDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import launcher.CameraDevice
import launcher.CameraFrameShadow
import mobi.cylerix.commonandroid.tools.ViewTools
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.WeatherStubServer
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Locale

/** The place picker where the code opens it: a point marked on the map is looked up, and the picked place comes back. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraFrameShadow::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocationPickerTest {
    /**
     * Each of the ten rounds advances the main looper by 100 ms and also sleeps 100 ms of real
     * time, so work on other threads can post back in between.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }

    private lateinit var activity: MainActivity

    /** The editor after a capture, with the skin [set]/[skin] on the overlay. */
    private fun openEditor(set: String, skin: String): EditorFragment {
        val app = RuntimeEnvironment.getApplication()
        // Granted before the activity is built, so the screen starts with them already held.
        shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        CameraDevice.install(app)
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(it, true) }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        // FirebaseApp.getInstance throws if no app named social has been initialised, so this also
        // requires that app to exist.
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInAnonymously()
        idle()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        ViewModelProvider(activity)[DataViewModel::class.java].preferenceLiveData.apply { overlayCategory.value = set; overlayName.value = skin }
        // Visiting page 1 and returning to page 0 brings the camera page back after the overlay
        // values above are set.
        main.selectPage(1, false); idle(); main.selectPage(0, false); idle()
        CameraDevice.showPreviews(activity); idle()
        // The capture; the editor it opens is then looked up by its class-name tag, and the cast
        // fails the test if it is absent.
        activity.findViewById<View>(R.id.fab).performClick(); idle()
        return main.childFragmentManager.findFragmentByTag(EditorFragment::class.java.name) as EditorFragment
    }

    /** The map (no Play services here) tapped at the tower through the handler the picker registers; its suggestion picked. */
    private fun pickTheTower(fragments: FragmentManager) {
        val picker = fragments.findFragmentByTag(LocationPickerFragment::class.java.name) as LocationPickerFragment
        val tower = Address(Locale.US).apply { latitude = 48.8584; longitude = 2.2945; featureName = "Eiffel Tower"; locality = "Paris"; countryName = "France" }
        // The shadow geocoder now answers location lookups with this single address.
        shadowOf(picker.geocoderWrapper!!.geocoder).setFromLocation(listOf(tower))
        // Every call on this proxy delegate returns null, so the map has no Play services behind
        // it.
        val map = GoogleMap(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGoogleMapDelegate::class.java)) { _, _, _ -> null } as IGoogleMapDelegate)
        MapClickHandler(2, picker, map).onMapClick(LatLng(48.8584, 2.2945)); idle()

        val search = picker.binding!!.autoCompleteView as AutoCompleteTextView
        val names = (0 until search.adapter.count).map { search.adapter.getItem(it) }
        // Compared as sets, so only the four entries matter, not their order: feature name,
        // locality, country name and the custom entry.
        assertEquals(setOf("Eiffel Tower", "Paris", "France", "Custom location"), names.toSet())
        // a tap on the suggestion's row of the drop-down list
        search.onItemClickListener!!.onItemClick(ListView(search.context).apply { adapter = search.adapter }, null, names.indexOf("Eiffel Tower"), 0); idle()
        // The pick removes the picker from the fragment manager.
        assertNull(fragments.findFragmentByTag(LocationPickerFragment::class.java.name))
    }

    @Test
    fun textEditorPlaceButtonOpensThePickerAndThePickedPlaceComesBack() {
        val editor = openEditor("watermarks", "watermark55")
        editor.openTextEditor(); idle()
        val fragments = editor.parentFragmentManager
        val dialog = fragments.findFragmentByTag(EditWeatherDialog::class.java.name) as EditWeatherDialog
        // In this dialog the positive button is what opens the picker, under the same fragment
        // manager passed on below.
        dialog.binding!!.positiveButton.performClick(); idle()
        pickTheTower(fragments)

        assertEquals("Eiffel Tower", dialog.binding!!.locationInput.text.toString())
        // saved, the picked point becomes the session's place, from which the editor fetches the weather
        dialog.binding!!.toolbar.menu.performIdentifierAction(R.id.saveItem, 0); idle()
        // The saved latitude must match the tower's 48.8584 within 1e-6.
        assertEquals(48.8584, (editor.session as SessionStore).getSessionLatitude(), 1e-6)
        // and the picked name shows on the overlay
        val texts = ArrayList<String>()
        ViewTools.visitViewRecursively(editor.requireView()) { if (it is TextView) texts.add(it.text.toString()) }
        // The collected texts become the failure message, showing what the overlay held instead.
        assertTrue(texts.toString(), texts.any { "Eiffel Tower" in it })
    }

    @Test
    fun weatherWarsSecondPlaceIsPickedAndItsWeatherFetched() {
        // Started before the editor opens, and stopped in the finally block even if an assertion
        // fails.
        val server = WeatherStubServer.startAndPoint()
        try {
            openEditor("weather_wars", "watermark33")
            activity.findViewById<View>(R.id.vsNextLocation).performClick(); idle()
            pickTheTower(activity.supportFragmentManager)
            // the activity takes the pick (request place_picker) and fetches the second place's weather
            idle()
            // The weather stored under present_weather_wars is non-null once the picked place has
            // been fetched.
            assertNotNull(ViewModelProvider(activity)[DataViewModel::class.java].getWeatherData("present_weather_wars").value)
        } finally {
            server.stop()
        }
    }
}
