package app.widget

import android.app.Application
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

    @Test
    fun widgetShowsTheNewestFeaturedPhotoAndItsTapOpensThePost() {
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("social").build()
        if (FirebaseApp.getApps(context).none { it.name == "social" }) FirebaseApp.initializeApp(context, options, "social")
        val photo = File(context.cacheDir, "featured.png")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val posts = FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).collection("posts")
        posts.document("old").set(mapOf("featured" to true, "timestamp" to 1L, "imageUrl" to "file:///missing.png"))
        posts.document("new").set(mapOf("featured" to true, "timestamp" to 2L, "imageUrl" to photo.toURI().toString()))
        posts.document("plain").set(mapOf("featured" to false, "timestamp" to 3L, "imageUrl" to "file:///missing.png"))

        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val id = widgets.createWidget(WeatherShotWidgetProvider::class.java, R.layout.mobi2)
        var view: View = widgets.getViewFor(id)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            view = widgets.getViewFor(id)
            if (view.findViewById<View>(R.id.featured).visibility == View.VISIBLE) break
            Thread.sleep(50)
        }
        val featured = view.findViewById<ImageView>(R.id.featured)
        assertEquals(View.VISIBLE, featured.visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.right_layout).visibility)
        featured.performClick()
        val opened = shadowOf(context).nextStartedActivity
        assertNotNull(opened)
        val response = opened.getParcelableExtra<PushResponse>(PushResponse.PUSH_RESPONSE_EXTRA)!!
        assertEquals("post" to "new", response.deeplinkType to response.deeplinkObjectId)
    }
}
