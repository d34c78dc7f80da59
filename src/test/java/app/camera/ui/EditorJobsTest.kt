package app.camera.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import app.media.store.MediaItem
import app.ui.ImageInfoDialogFragment
import ee.DateTimeEditDialog
import events.OverlaySelectedEvent
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import launcher.CameraDevice
import launcher.CameraFrameShadow
import mobi.cylerix.commonandroid.widget.newaspectratio.AspectRatioFrameLayout
import mobi.cylerix.commonandroid.widget.newaspectratio.AspectRatioLayout
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.fragments.filter_selector.FilterSelectorFragment
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import server.WeatherStubServer
import java.time.Duration
import java.util.Locale

/** The editor as the camera opens it: the taken photo under the overlay, a filter, and the save to the gallery. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraFrameShadow::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorJobsTest {
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }

    private lateinit var activity: MainActivity
    private lateinit var main: MainFragment

    /** Page 1 after a capture: the editor with the taken photo, the top bar and the camera bar (CameraFragment3). */
    private fun openEditor(): EditorFragment {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        CameraDevice.install(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInAnonymously()
        idle()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        main.selectPage(1, false); idle(); main.selectPage(0, false); idle()
        CameraDevice.showPreviews(activity); idle()
        click(R.id.fab)
        return main.childFragmentManager.findFragmentByTag(EditorFragment::class.java.name) as EditorFragment
    }

    private fun click(id: Int) { activity.findViewById<View>(id).performClick(); idle() }

    private fun clickText(text: String) {
        fun find(v: View): View? = if ((v as? TextView)?.text == text) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // a list row's label clicks its row
        generateSequence(find(activity.window.decorView)!!) { it.parent as? View }.first { it.isClickable }.performClick(); idle()
    }

    private inline fun <reified T> shown() = main.childFragmentManager.findFragmentByTag(T::class.java.name) as T?

    @Test
    fun takenPhotoOpensInTheEditorTakesAFilterAndIsSaved() {
        val app = RuntimeEnvironment.getApplication()
        val editor = openEditor()
        val photo = editor.requireView().findViewById<com.github.chrisbanes.photoview.PhotoView>(R.id.imageView)
        val isGrey = { c: Int -> Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) }
        val centre = { (photo.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) } }
        assertFalse(isGrey(centre()))
        assertTrue(editor.overlayManager.pagerAdapter.count > 0)

        // the tool list's filter picker shows the photo under each filter; a tap on the fifth (grey) applies it
        click(R.id.preview_image); clickText("Filters")
        val filters = activity.findViewById<RecyclerView>(R.id.recycler_view)
        filters.scrollToPosition(4); idle()
        filters.findViewHolderForAdapterPosition(4)!!.itemView.performClick(); idle()
        assertEquals(4, editor.editorViewModel.step)
        assertTrue(isGrey(centre()))
        click(R.id.apply_button)
        assertNull(shown<FilterSelectorFragment>())

        click(R.id.action_save)
        val cursor = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
        assertTrue(cursor.count > 0)
        cursor.close()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(ImageInfoDialogFragment::class.java.name))
    }

    @Test
    fun editorButtonsOpenTheStickerCatalogAndATool() {
        val editor = openEditor()
        click(R.id.sticker)
        assertNotNull(shown<app.intro.IntroSlidesFragment>())
        activity.onBackPressed(); idle()

        // the camera bar's tools button opens the tool list; its opacity tool fades the overlay, back restores it
        click(R.id.preview_image)
        assertNotNull(shown<ToolSelectionFragment>())
        clickText("Opacity")
        activity.findViewById<SeekBar>(R.id.opacity_seek_bar).let { it.progress = it.max / 2 }
        idle()
        assertEquals(0.5f, editor.overlayManager.currentView!!.alpha, 0.01f)
        activity.onBackPressed(); idle()
        assertEquals(1f, editor.overlayManager.currentView!!.alpha, 0.01f)
        assertNotNull(shown<ToolSelectionFragment>())
        // the rotation panel's turns add up; its rotate button goes back to the start angle and closes
        clickText("Rotation"); clickText("90°"); clickText("180°")
        assertEquals(270f, editor.editorViewModel.rotationAngle, 0f)
        click(R.id.compatImageButton2)
        assertEquals(0f, editor.editorViewModel.rotationAngle, 0f)
        assertNull(shown<OptionsFragment>())
        // the mirror panel flips the photo; back (as its cancel button) undoes it and closes
        clickText("Mirror"); click(R.id.flipY)
        assertEquals(-1f, editor.editorViewModel.scaleX, 0f)
        activity.onBackPressed(); idle()
        assertEquals(1f, editor.editorViewModel.scaleX, 0f)
        assertNull(shown<FlipCardFragment>())
        // a field tool opens the text editor on the shown overlay's fields: the first skin's temperature
        clickText("Temperature")
        assertEquals(View.VISIBLE, shown<app.settings2.EditWeatherDialog>()!!.binding!!.temperatureView.visibility)
        shown<app.settings2.EditWeatherDialog>()!!.dismiss(); idle()
        // back closes the tool list; the next back asks before leaving the editor, its buttons in the app's blue
        activity.onBackPressed(); idle(); activity.onBackPressed(); idle()
        val leave = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(activity.getColor(R.color.onboarding_background), leave.getButton(DialogInterface.BUTTON_POSITIVE).currentTextColor)
    }

    @Test
    fun skinsButtonOpensTheCatalogAndThePickedSetShowsInTheEditor() {
        val editor = openEditor()
        click(R.id.skins_button)
        val catalog = shown<app.workspace.SkinCatalogFragment>()!!
        clickText("Watermarks")
        val grid = catalog.binding!!.recyclerView
        // the catalog's rows: Basic and its 6 skins, then Watermarks; its sixth skin (watermark136) is premium
        grid.scrollToPosition(13); idle()
        val premiumSkin = grid.findViewHolderForAdapterPosition(13)!!.itemView
        assertEquals(View.VISIBLE, premiumSkin.findViewById<View>(R.id.premium_badge).visibility)
        premiumSkin.performClick(); idle()

        assertNull(shown<app.workspace.SkinCatalogFragment>())
        assertEquals(19, editor.overlayManager.pagerAdapter.count)
        // the pager moves to the picked skin (its smooth scroll settles only when drawn)
        val pager = editor.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager)
        assertEquals(5, pager.currentItem)
        val page = editor.overlayManager.pagerAdapter.positionViews[5]!!
        assertNotNull(page.findViewById<View>(R.id.vsTemperatureAndLocation))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.premiumLock).visibility)
    }

    /** Crop keeps what the photo view shows (CENTER_CROP: the view's shape, one full side); 1:1 squares the frame; Solid goes behind the overlay. */
    @Test
    fun cropRatioAndBackgroundChangeThePhotoAsChosen() {
        val editor = openEditor()
        val photo = editor.requireView().findViewById<com.github.chrisbanes.photoview.PhotoView>(R.id.imageView)
        val taken = activity.contentResolver.openInputStream(android.net.Uri.parse(editor.editorViewModel.photoPath))!!.use { android.graphics.BitmapFactory.decodeStream(it) }
        click(R.id.preview_image); clickText("Crop"); click(R.id.apply_button)
        val cropped = editor.editorViewModel.bitmap!!
        assertEquals(photo.width.toFloat() / photo.height, cropped.width.toFloat() / cropped.height, 0.02f)
        assertTrue(cropped.width == taken.width || cropped.height == taken.height)

        clickText("Aspect ratio"); clickText("1:1"); click(R.id.apply_button)
        assertEquals(listOf("1:1", photo.width), listOf(androidx.lifecycle.ViewModelProvider(activity)[mobi.cylerix.photoweather.viewmodels.DataViewModel::class.java].preferenceLiveData.aspectRatio.value!!.value, photo.height))
        clickText("Background"); clickText("Solid"); click(R.id.apply_button)
        assertEquals("Solid", editor.overlayManager.currentView!!.findViewById<mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView>(R.id.shapeView).schema.name)
    }

    /** The photo's frame on its longer side: the longer spec size is the ratio's longer side, so 400x300 at 2:1 is 400x200. */
    @Test
    fun longerSideFrameKeepsItsRatio() {
        val frame = AspectRatioFrameLayout(RuntimeEnvironment.getApplication()).apply { dimensionRatioSide = AspectRatioLayout.DimensionRatioSide.LONGER; dimensionRatioValue = 2f }
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        assertEquals(listOf(400, 200), listOf(frame.measuredWidth, frame.measuredHeight))
    }

    /** The date dialog's place button opens the place picker (request 4862, which the dialog answers). */
    @Test
    fun dateDialogsPlaceButtonOpensThePicker() {
        openEditor()
        click(R.id.preview_image); clickText("Date")
        (shown<DateTimeEditDialog>()!!.dialog as AlertDialog).findViewById<View>(R.id.cancelLocationButton)!!.performClick(); idle()
        assertNotNull(shown<app.callbacks2.LocationPickerFragment>())
    }

    /** A place picked in the date dialog goes with its OK. */
    @Test
    fun dateDialogsOkSendsThePickedPlace() {
        openEditor()
        click(R.id.preview_image); clickText("Date")
        val edit = shown<DateTimeEditDialog>()!!
        edit.metadata = MediaItem(Uri.EMPTY, null, "image/jpeg", 1, 1, -1.0, -1.0, 0, 0)
        edit.onDialogResult(4862, Activity.RESULT_OK, Bundle().apply {
            putParcelable("address", Address(Locale.US).apply { setAddressLine(0, "Tokyo, Japan") }); putParcelable("latLng", LatLng(35.66, 139.7))
        }); idle()
        (edit.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("Tokyo, Japan", edit.resultData!!.getString("selectedLocation"))
    }

    /** Watermark113 shows today's high and low from the daily forecast; the date tool puts a past day and its weather on it. */
    @Test
    fun dateToolPutsTheChosenDateAndItsWeatherOnTheOverlay() {
        val server = WeatherStubServer.startAndPoint()
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.86; longitude = 2.29 })
        val editor = openEditor()
        EventBus.getDefault().postSticky(OverlaySelectedEvent("watermarks", "watermark113")); idle()
        val dateLine = editor.requireView().findViewById<TextView>(R.id.dateLine)
        val (high, low) = Regex("↑(-?\\d+)°C ↓(-?\\d+)°C").find(dateLine.text)!!.destructured
        assertTrue(dateLine.text.toString(), high.toInt() > low.toInt() && server.requests.any { "forecast/daily" in it })
        click(R.id.preview_image); clickText("Date")
        val dialog = shown<DateTimeEditDialog>()!!.dialog as AlertDialog
        dialog.findViewById<View>(R.id.dateButton)!!.performClick(); idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            datePicker.updateDate(2020, 4, 17)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertNull(shown<DateTimeEditDialog>())
        assertTrue(dateLine.text.toString(), dateLine.text.endsWith("17/5/20"))
        // that day's conditions at the device's place (Aeris, the default past provider) are on the overlay
        assertTrue(server.requests.toString(), server.requests.any { "aeris/conditions" in it })
        val topLine = editor.requireView().findViewById<TextView>(R.id.topLine1).text.toString()
        assertFalse(topLine, topLine.startsWith("≈- "))
        server.stop()
    }
}
