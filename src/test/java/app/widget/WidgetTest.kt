/*
 * Checks the home-screen widget and its settings screen against Firestore data of the Firebase app
 * named "social". One test covers which featured post the widget shows and which post its tap
 * opens. The other covers how a category chosen in settings is stored for each widget and sent
 * back as an update. social() creates that app once per process and reuses it, so either test may
 * run first. Widget content shows only after queued work runs, so the first test polls up to 100
 * times, draining the main looper and sleeping 50 ms each time.
 */
package app.widget

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.preference.ListPreference
import app.settings.WidgetSettingsFragment
import com.google.firebase.auth.FirebaseAuth
import mobi.cylerix.photoweather.application.MyApplication
import mobi.cylerix.photoweather.presentation.ui.activities.WidgetSettingsActivity
import org.robolectric.Robolectric
import android.appwidget.AppWidgetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.firestore.FirebaseFirestore
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.widget.WeatherShotWidgetProvider
import notifications.scheduling.PushResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WidgetTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The newest featured post, or with a category chosen in the widget's settings, that category's newest. */
    @Test
    fun widgetShowsTheNewestFeaturedPhotoAndItsTapOpensThePost() {
        // The social app must exist before Firestore is opened on it below.
        social()
        val photo = File(context.cacheDir, "featured.png")
        // An 8x8 blue PNG in the cache gives the featured posts a loadable image; the others point
        // at a missing file.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val posts = FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).collection("posts")
        // old and new are featured with timestamps 1 and 2. plain is newer at 3 but not featured.
        // nature is featured but oldest at 0, and it is the only post selected for a category.
        // With no category set, new is therefore the expected pick.
        posts.document("old").set(mapOf("featured" to true, "timestamp" to 1L, "imageUrl" to "file:///missing.png"))
        posts.document("new").set(mapOf("featured" to true, "timestamp" to 2L, "imageUrl" to photo.toURI().toString()))
        posts.document("plain").set(mapOf("featured" to false, "timestamp" to 3L, "imageUrl" to "file:///missing.png"))
        posts.document("nature").set(mapOf("featured" to true, "timestamp" to 0L, "imageUrl" to photo.toURI().toString(), "categories" to mapOf("selectedFor" to listOf("nature"))))

        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val id = widgets.createWidget(WeatherShotWidgetProvider::class.java, R.layout.mobi2)
        var view: View = widgets.getViewFor(id)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            view = widgets.getViewFor(id)
            // Stops polling once the featured image is visible.
            if (view.findViewById<View>(R.id.featured).visibility == View.VISIBLE) break
            Thread.sleep(50)
        }
        val featured = view.findViewById<ImageView>(R.id.featured)
        assertEquals(View.VISIBLE, featured.visibility)
        // While the featured photo shows, right_layout is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.right_layout).visibility)
        featured.performClick()
        val opened = shadowOf(context).nextStartedActivity
        assertNotNull(opened)
        // The tap starts an activity carrying a PushResponse deep link to the post.
        val response = opened.getParcelableExtra<PushResponse>(PushResponse.PUSH_RESPONSE_EXTRA)!!
        assertEquals("post" to "new", response.deeplinkType to response.deeplinkObjectId)

        // The category is stored in a preferences file named after the widget id, under the same
        // key the settings screen uses.
        context.getSharedPreferences("widget_prefs_$id", 0).edit().putString(context.getString(R.string.pref_key_widget_category), "nature").commit()
        // Calling onUpdate directly reloads the widget with the stored category.
        WeatherShotWidgetProvider().onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(id))
        var tapped: String? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            // Each round clicks and reads the newest started intent; if no activity was started,
            // the !! throws.
            widgets.getViewFor(id).findViewById<View>(R.id.featured).performClick()
            tapped = shadowOf(context).nextStartedActivity.getParcelableExtra<PushResponse>(PushResponse.PUSH_RESPONSE_EXTRA)!!.deeplinkObjectId
            if (tapped == "nature") break
            Thread.sleep(50)
        }
        assertEquals("nature", tapped)
    }

    /**
     * Returns the existing app named social, or else initializes it with fixed options;
     * initializing the same name twice throws, so the lookup comes first.
     */
    private fun social() = FirebaseApp.getApps(context).firstOrNull { it.name == "social" } ?: FirebaseApp.initializeApp(context,
        FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("social").build(), "social")

    /** The configuration screen lists the visible categories and keeps the choice for this widget; its button sends the widget its update and answers RESULT_OK. */
    @Test
    @Config(application = MyApplication::class)
    fun widgetSettingsKeepTheCategoryAndTheirButtonUpdatesTheWidget() {
        // Only visible categories without a customCategoryType are expected in the list: hidden is
        // left out by visible false and custom by its type.
        val categories = FirebaseFirestore.getInstance(social()).collection("ws_categories")
        categories.document("nature").set(mapOf("name" to "Nature", "visible" to true))
        categories.document("hidden").set(mapOf("name" to "Hidden", "visible" to false))
        categories.document("custom").set(mapOf("name" to "Custom", "visible" to true, "customCategoryType" to "user"))
        FirebaseAuth.getInstance(social()).signInAnonymously()
        val id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WeatherShotWidgetProvider::class.java, R.layout.mobi2)
        val screen = Robolectric.buildActivity(WidgetSettingsActivity::class.java,
            Intent(context, WidgetSettingsActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = screen.supportFragmentManager.findFragmentByTag(WidgetSettingsFragment::class.java.name) as WidgetSettingsFragment
        val category = settings.findPreference<ListPreference>(context.getString(R.string.pref_key_widget_category))!!
        // "All categories" comes first, before the names read from Firestore.
        assertEquals(listOf("All categories", "Nature"), category.entries.map { it.toString() })
        // callChangeListener only runs the listener and does not persist the value, so the stored
        // value below shows the listener writes it to this widget's own file.
        category.callChangeListener("nature")
        assertEquals("nature", context.getSharedPreferences("widget_prefs_$id", 0).getString(context.getString(R.string.pref_key_widget_category), null))
        assertEquals("Nature", category.summary)

        screen.findViewById<View>(R.id.buttonSocial).performClick()
        // The button answers RESULT_OK with the widget id in the result intent, as a widget
        // configuration screen must.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(id, shadowOf(screen).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        // Exactly one update broadcast is sent, aimed at the widget provider and listing only this
        // widget's id.
        val update = shadowOf(context).broadcastIntents.single { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        assertEquals(WeatherShotWidgetProvider::class.java.name, update.component!!.className)
        assertEquals(listOf(id), update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.toList())
    }
}
