/*
 * Opens the overlay text editor from a test host and checks that it shows the given values and
 * returns the edited ones. TextEditHost gives the dialog the three things it looks for in its
 * host. As a GeneratedComponentManager it supplies a component built on DependencyFactory, its
 * view-model factory returns a DataViewModel, and as an ActivityResultListener it records
 * successful results. The test asks TemperatureFormatter to show the editor, and waits both for
 * the dialog and for its loads off the main thread. It then checks the fields, edits two of them,
 * saves, and reads the single recorded result.
 */
package app.settings2

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import analytics.api.Marker
import app.di.DependencyFactory
import app.location.LocationTracker
import app.weather.WeatherRepository
import app.shared.TemperatureFormatter
import dagger.hilt.internal.GeneratedComponentManager
import ee.ActivityResultListener
import injection.FragmentComponentImpl
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import places.LocationPresenter
import remoteconfig.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The host's part: an activity on the app's container (DependencyFactory) with its DataViewModel, taking dialog results. */
class TextEditHost : FragmentActivity(), ActivityResultListener, GeneratedComponentManager<Any> {
    /**
     * Lazy, so the application is available when the component is first built; every extra
     * provider it asks for yields null.
     */
    private val component by lazy {
        FragmentComponentImpl(application, ::DependencyFactory) { _, _ -> javax.inject.Provider { null } }
    }
    val results = ArrayList<Pair<Int, Bundle?>>()

    override fun generatedComponent(): Any = component

    /**
     * Every model class requested from this activity gets a DataViewModel, built from the
     * component's providers.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                DataViewModel(application, component.marker.get() as Marker, component.remoteConfig.get() as RemoteConfig,
                    component.locationPresenter.get() as LocationPresenter, component.weatherRepository.get() as WeatherRepository,
                    component.locationTracker.get() as LocationTracker) as T
        }

    override fun onResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Only RESULT_OK results are kept, together with their request code.
        if (resultCode == RESULT_OK) results.add(requestCode to data)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditWeatherDialogTest {
    /** Main-thread work and the dialog's IO loads, until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // Up to 300 rounds of idling the main looper and sleeping 10 ms, about three seconds in
        // all. If done() never becomes true, it returns anyway and the assertions that follow
        // fail.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun overlayTextEditorShowsTheOverlayValuesAndHandsBackTheEditedOnes() {
        val host = Robolectric.buildActivity(TextEditHost::class.java).setup().get()
        val args = Bundle().apply {
            // Each value comes with a has-flag that marks it as present.
            putBoolean("hasTemperature", true); putInt("temperature", 21)
            putBoolean("hasLocation", true); putString("location", "Paris")
            putBoolean("hasText", true); putString("text", "Hello")
        }
        TemperatureFormatter(host.supportFragmentManager, null).showTextEditor(args)
        idleUntil { host.supportFragmentManager.findFragmentByTag(EditWeatherDialog::class.java.name) != null }
        val dialog = host.supportFragmentManager.findFragmentByTag(EditWeatherDialog::class.java.name) as EditWeatherDialog
        val ui = dialog.binding!!
        // The fields fill in after the dialog's loads, so the test waits until they are not empty.
        idleUntil { ui.textInput.text.isNotEmpty() && ui.locationInput.text.isNotEmpty() }

        assertEquals("21", ui.temperatureInput.text.toString())
        assertEquals("Paris", ui.locationInput.text.toString())
        assertEquals("Hello", ui.textInput.text.toString())
        // The weather view is hidden in this editor.
        assertEquals(View.GONE, ui.weatherView.visibility)

        ui.locationInput.setText("Lyon")
        ui.textInput.setText("Rainy day")
        // Saving goes through the toolbar menu's save item.
        ui.toolbar.menu.performIdentifierAction(R.id.saveItem, 0)
        idleUntil { host.results.isNotEmpty() }

        val (requestCode, data) = host.results.single()
        // The editor reports under request code 1463.
        assertEquals(1463, requestCode)
        // The two edited fields come back with their new text, and the untouched temperature is
        // still 21.
        assertEquals(listOf("Lyon", "Rainy day", 21), listOf(data!!.getString("location"), data.getString("text"), data.getInt("temperature")))
    }
}
