package app.callbacks2

import android.Manifest
import android.app.Application
import android.location.Address
import android.location.LocationManager
import android.os.Looper
import android.widget.AutoCompleteTextView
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
import androidx.lifecycle.ViewModelProvider
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import com.google.firebase.auth.FirebaseAuth
import launcher.CameraDevice
import launcher.CameraFrameShadow
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Locale

/** The place picker as the overlay's text editor opens it: a point marked on the map, looked up and picked, comes back to the editor. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraFrameShadow::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocationPickerTest {
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }

    @Test
    fun placeButtonOpensThePickerAndThePickedPlaceComesBackToTheEditor() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        CameraDevice.install(app)
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(it, true) }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInAnonymously()
        idle()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        // a skin with a place on it (City)
        ViewModelProvider(activity)[DataViewModel::class.java].preferenceLiveData.apply { overlayCategory.value = "watermarks"; overlayName.value = "watermark55" }
        main.selectPage(1, false); idle(); main.selectPage(0, false); idle()
        CameraDevice.showPreviews(activity); idle()
        activity.findViewById<android.view.View>(R.id.fab).performClick(); idle()
        val editor = main.childFragmentManager.findFragmentByTag(EditorFragment::class.java.name) as EditorFragment
        editor.openTextEditor(); idle()
        val fragments = main.childFragmentManager
        val dialog = fragments.findFragmentByTag(EditWeatherDialog::class.java.name) as EditWeatherDialog

        // the place button opens the picker; the map (no Play services here) is tapped through the handler it registers
        dialog.binding!!.positiveButton.performClick(); idle()
        val picker = fragments.findFragmentByTag(LocationPickerFragment::class.java.name) as LocationPickerFragment
        val tower = Address(Locale.US).apply { latitude = 48.8584; longitude = 2.2945; featureName = "Eiffel Tower"; locality = "Paris"; countryName = "France" }
        shadowOf(picker.geocoderWrapper!!.geocoder).setFromLocation(listOf(tower))
        val map = GoogleMap(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGoogleMapDelegate::class.java)) { _, _, _ -> null } as IGoogleMapDelegate)
        MapClickHandler(2, picker, map).onMapClick(LatLng(48.8584, 2.2945)); idle()

        val search = picker.binding!!.autoCompleteView as AutoCompleteTextView
        val names = (0 until search.adapter.count).map { search.adapter.getItem(it) }
        assertEquals(setOf("Eiffel Tower", "Paris", "France", "Custom location"), names.toSet())
        // a tap on the suggestion's row of the drop-down list
        val list = android.widget.ListView(search.context).apply { adapter = search.adapter }
        search.onItemClickListener!!.onItemClick(list, null, names.indexOf("Eiffel Tower"), 0); idle()

        assertNull(fragments.findFragmentByTag(LocationPickerFragment::class.java.name))
        assertEquals("Eiffel Tower", dialog.binding!!.locationInput.text.toString())
        // saved, the picked point becomes the session's place, from which the editor fetches the weather
        dialog.binding!!.toolbar.menu.performIdentifierAction(R.id.saveItem, 0); idle()
        assertEquals(48.8584, (editor.session as SessionStore).getSessionLatitude(), 1e-6)
    }
}
