/*
 * Drives the app's overlay skins end to end under Robolectric from the real asset catalogs. Each
 * test instance builds the skin repositories from the JSON assets, an icon resolver, a
 * SettingsActivity and its DataViewModel seeded with cached weather and places. The properties
 * initialise in declaration order, so the model reads the activity built just above it. The tests
 * then run every skin through the weather presenter and page through a catalog with the overlay
 * controller. They also check the labels, text stickers, premium locking, swipe dispatch and the
 * logo's anchor move.
 */
package skins

import analytics.api.Marker
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import app.hilt.fragment.WidgetController
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import gesture2.GestureListener
import gesture2.GestureOptions
import mobi.cylerix.commonandroid.multitouch.SwipeGestureDetector
import mobi.cylerix.photoweather.presentation.ui.customviews.other.DynamicLogo
import app.binding.ViewContext
import app.binding.WeatherPresenter
import app.premium.BillingManager
import app.shared.TemperatureFormatter
import mobi.cylerix.photoweather.viewpager.api.MyViewPager
import velratra.PhotoOverlayController
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewpager.AndroidResource
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent
import org.robolectric.Robolectric
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.location.LocationTracker
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import assetjson.AssetJsonReader
import icons.WeatherIconResolver
import java.lang.reflect.Proxy
import kotlinx.serialization.json.Json
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.controller.Lottie1
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.GradientTemperature
import mobi.cylerix.photoweather.presentation.ui.activities.SettingsActivity
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.FeelsLabel
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.HumidityLabel
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.IAmHereLabel
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.TodayLabel
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.WindLabel
import mobi.cylerix.photoweather.overlays.data.Data
import mobi.cylerix.photowheater.data.places.models.PlaceData
import mobi.cylerix.photoweather.overlays.data.SkinDetails
import mobi.cylerix.photoweather.overlays.data.SkinSetDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.IconsRepository
import storage.IconsJsonLoader

@RunWith(RobolectricTestRunner::class)
class SkinCatalogTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Reads the whole asset as text; the reified type picks the serializer, so the call site's
     * type argument must match the shape of the JSON.
     */
    private inline fun <reified T> asset(path: String): T =
        Json.decodeFromString(context.assets.open(path).bufferedReader().readText())

    /**
     * Builds an interface proxy whose every method returns null, so it only fits calls that return
     * objects or nothing: a null for a primitive return type throws NullPointerException.
     */
    private fun <T> noOp(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null })

    /**
     * Skins are keyed by id; if an id repeated in the asset, the later entry would win.
     */
    private val skins = SkinsRepository().apply { skins.putAll(asset<List<SkinDetails>>("overlays/skins.json").associateBy { it.id }) }
    /**
     * The catalog gets the skin sets through the cache and shares the skins repository above; the
     * struct entries are appended after construction.
     */
    private val catalog = SkinCatalogRepository(
        BitmapCache().apply { skinSets.putAll(asset<List<SkinSetDetails>>("overlays/skins_sets.json").associateBy { it.id }) },
        skins, AssetJsonReader(context)
    ).apply { data.addAll(asset<List<Data>>("overlays/struct.json")) }

    private val icons = WeatherIconResolver(context, IconsRepository().apply { icons = IconsJsonLoader(context).load() })
    /**
     * setup() takes the activity through create, start and resume, so its view model exists before
     * model reads it.
     */
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    /** The activity's DataViewModel, as the app's factory makes it, with the weather and the place of the run. */
    private val model = activity.dataViewModel.apply {
        // This weather feeds the expected texts below: 21 and 19 for the temperature and
        // feels-like, 25 and 12 for the high and low, and a wind direction of 20°, which blue05
        // shows as NNE.
        weatherRepository.cacheStore.saveWeatherData("default", WeatherData().apply { current = WeatherDataCurrent().apply {
            temperature = 21; temperatureHigh = 25; temperatureLow = 12; apparentTemperature = 19; windSpeed = 10; windGust = 30; windDirection = 20; icon = "RAIN" } })
        placesRepository.saveData("default", listOf(PlaceData("locality", "Lyon"), PlaceData("thoroughfare", "Rue Neuve"), PlaceData("stateCode", "ARA")))
        // a second place picked for the weather-wars skins
        weatherRepository.cacheStore.saveWeatherData("present_weather_wars", WeatherData().apply { current = WeatherDataCurrent().apply {
            temperature = 15; windSpeed = 12; summary = "sunny"; icon = "CLEAR" } })
        placesRepository.saveData("second_places_weather_wars", listOf(PlaceData("locality", "Bern"), PlaceData("countryName", "Switzerland")))
        // Observing forever keeps both live data active, so their weather loads run with no
        // lifecycle owner watching.
        listOf("default", "second_places_weather_wars").forEach { getCurrentWeatherLiveData(it).observeForever {} }
    }

    /** Text that each skin's own controller writes from the weather, the place and the date (view id to a part of it). */
    private val controllerTexts = mapOf(
        "watermark1" to (R.id.bottomLine4 to "I❤Lyon"),
        "watermark112" to (R.id.bottomLine4 to "21°C "),
        "watermark113" to (R.id.dateLine to "↑25°C ↓12°C"),
        "watermark9" to (R.id.controller_text_view to "Rue Neuve • Lyon • "),
        "breakingnews2" to (R.id.custom_text to "Feels like 19°C"),
        "breakingnews3" to (R.id.user_text_view to "Rain"),
        "blue04" to (R.id.text_view to ", Lyon"),
        "blue05" to (R.id.text_view to " 21°C, Wind NNE"),
        "blue11" to (R.id.text_view to "21°C Lyon"),
        "watermark33" to (R.id.vsCityAndCountry to "Bern, Switzerland"),
        "watermark34" to (R.id.vsDistance to "I am 0km from"),
        "watermark35" to (R.id.vsCity to "Bern"),
        "watermark36" to (R.id.weather_wars_temperature to "15°"),
        "watermark37" to (R.id.vsCountries to "15° and sunny"),
        "watermark38" to (R.id.vsCountry to "Switzerland"),
        "watermark39" to (R.id.vsCountries to "15° Bern"),
        "watermark40" to (R.id.watermark_weather_wars_v1_vars_temperature to "15°"),
        "watermark41" to (R.id.watermark_weather_wars_v1_vars_city to "Bern"),
        "watermark42" to (R.id.winner to "Lyon\nwins!"),
        "originals4" to (R.id.controller_second to "21°C Feels like 19°C"),
        "spring_8" to (R.id.temperature to "21°C"),
    )

    /** Each skin of each catalog is drawn by its own controller, made by the overlay pager, and filled with the weather. */
    @Test
    fun everySkinRunsItsControllerOverItsLayout() {
        val presenter = WeatherPresenter(activity, SettingsStore(context), model, icons, SessionStore(context),
            noOp(Marker::class.java), LocationTracker(context), false)
        // Ids come from every catalog in order; each must exist in the skins repository, or the !!
        // below throws.
        val ids = catalog.toSkinCatalog(emptyList()).flatMap { it.skinIds.toList() }
        ids.forEach { id ->
            val variant = skins.getSkin(id)!!.findVariant("9:16")
            presenter.items.add(ViewContext(skins.getSkin(id)!!, variant))
            // The layout is found by name, and items and resIds grow in step, so index i names the
            // same skin in both.
            presenter.resIds.add(AndroidResource(context.resources, context.resources.getIdentifier(variant.resourceName, "layout", context.packageName)))
        }
        val pager = FrameLayout(activity)
        // Each page is built at its index and keyed by skin id, so a skin listed in two catalogs
        // keeps only its last page.
        val pages = ids.mapIndexed { i, id -> id to presenter.instantiateItem(pager, i) as View }.toMap()
        // as the editor does when the weather comes in: the pages are bound again
        presenter.bindAllViews()
        // Set equality: every skin in the repository appears in some catalog, and no catalog names
        // an unknown skin.
        assertEquals(skins.skins.keys, pages.keys)
        assertEquals("Autumn", pages.getValue("autumn0").findViewById<TextView>(R.id.layout_text).text)
        assertEquals("21°C", pages.getValue("autumn0").findViewById<TextView>(R.id.temperature).text.toString())
        assertNotNull(pages.getValue("watermark13").findViewById<ImageView>(R.id.layout_image).drawable)
        assertTrue(pages.getValue("breakingnewswatermark").findViewById<TextView>(R.id.textWatermark).text.isNotEmpty())
        // An icon request with a null name falls back to the unknown image.
        assertTrue(icons.getIconPath("color", null, true).endsWith("unknown.png"))
        // Each check is a substring match; the message shows the skin id and its actual text when
        // it fails.
        controllerTexts.forEach { (id, text) ->
            assertTrue(id + ": " + pages.getValue(id).findViewById<TextView>(text.first).text, pages.getValue(id).findViewById<TextView>(text.first).text.contains(text.second))
        }
        assertNotNull(pages.getValue("watermark55").findViewById<TextView>(R.id.im_here_label).background)
        // The place data includes the state code ARA, so the page shows its state code view.
        assertEquals(View.VISIBLE, pages.getValue("watermark258").findViewById<View>(R.id.stateCode).visibility)
        // Morning2's gradient shows the part for 21° (its crop starts 1542.85 + 21 × 24.17 px in)
        assertEquals(2050, pages.getValue("morning2").findViewById<GradientTemperature>(R.id.gradient_temperature).clipRect.left)
        // Lottie1's texts come from the weather in a task its page posts once it is on screen
        val lottie1 = Lottie1(SettingsStore(context), icons, SessionStore(context), noOp(Marker::class.java), LocationTracker(context))
        // Attaching the pager puts the pages on screen, which lets lottie1's page post its task;
        // the idle below runs that task.
        activity.setContentView(pager)
        lottie1.setView(pages.getValue("lottie1"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("21°C" to "Lyon\r-", lottie1.temperatureText to lottie1.locationText)
    }

    /** The overlay controller pages through a catalog's skins; the skin paged to is shown and is the one that gestures move. */
    @Test
    fun theOverlayControllerPagesThroughACatalog() {
        val pager = MyViewPager(activity)
        activity.setContentView(pager)
        val controller = PhotoOverlayController(activity, BillingManager(context, noOp(Marker::class.java)), pager, null,
            SettingsStore(context), model, icons, SessionStore(context), noOp(Marker::class.java), TemperatureFormatter(null, null),
            catalog, skins, LocationTracker(context))
        controller.loadSkinSet("basic", "9:16")
        // The pager needs a size before it can scroll; 1080 × 1920 gives each page a width to be
        // offset by.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1920)
        controller.selectItem("basic", "watermark13")
        // the pager scrolls to the page; let the scroll end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // No draw pass runs here, so the scroller is advanced by calling computeScroll directly.
        repeat(2) { pager.computeScroll() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("watermark13", controller.currentSkin!!.config.id)
        val page = controller.currentView!!
        assertNotNull(page.findViewById<ImageView>(R.id.layout_image).drawable)
        // The gesture helper must target the template container of the page now shown.
        assertEquals(page.findViewById<View>(R.id.templateContainer), controller.transformHelper.target)
    }

    /** The overlay labels get their settings from the activity's container when they are made, and show their words. */
    @Test
    fun overlayLabelsTakeTheirSettingsFromTheActivity() {
        val labels = mapOf(::FeelsLabel to "Feels", ::HumidityLabel to "Humidity", ::IAmHereLabel to "I am here", ::TodayLabel to "Today", ::WindLabel to "Wind")
        // Each label is built in code with null attributes, so its words come only from what it
        // reads when constructed.
        labels.forEach { (label, text) -> assertEquals(text, label(activity, null).text.toString()) }
    }

    /** A text sticker is added, takes the text and colour picked for it, and is removed. */
    @Test
    fun aStickerIsAddedEditedAndRemoved() {
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        val stickers = WidgetController(activity, container, SettingsStore(context), model, icons, SessionStore(context))
        // The id attribute becomes the view id, which is why the sticker is then found as 7.
        stickers.addElement(linkedMapOf("type" to "TextView", "text" to "Hi", "id" to "7"))
        val sticker = container.findViewById<TextView>(7)
        assertEquals("Hi", sticker.text.toString())
        // The result bundle names the sticker by its id 7 and carries the new text and colour.
        stickers.onDialogResult(R.id.request_color_picker, Activity.RESULT_OK,
            Bundle().apply { putInt("id", 7); putString("text", "Sunny"); putInt("color", Color.RED) })
        assertEquals("Sunny", sticker.text.toString())
        assertEquals(Color.RED, sticker.currentTextColor)
        // Color.RED is 0xFFFF0000; the stored attribute drops the alpha and keeps #FF0000.
        assertEquals("#FF0000", stickers.collectElements().single().attributes["textColor"])
        stickers.removeElementView(sticker)
        // Removing the only sticker leaves the container with no children.
        assertEquals(0, container.childCount)
    }

    /** Premium skins are locked until a subscription is active. */
    @Test
    fun premiumSkinsAreLockedWithoutSubscription() {
        fun locked(subscriptions: List<String>) =
            catalog.getCatalog(subscriptions, true).flatMap { it.skins }.filter { it.locked }.map { it.id }
        // A list comparison, so the locked skins must also come in the repository's order.
        assertEquals(skins.skins.values.filter { it.isPremium }.map { it.id }, locked(emptyList()))
        // With the premium subscription no skin stays locked.
        assertEquals(emptyList<String>(), locked(listOf("premium")))
    }

    /** A fling past the thresholds reaches the registered swipe listener. */
    @Test
    fun aFlingReachesTheSwipeListener() {
        val swipes = mutableListOf<String>()
        val options = GestureOptions(activity).apply {
            rightSwipeEnabled = true
            leftListeners.add(object : SwipeGestureDetector.SimpleOnSwipeGestureListener() { override fun onSwipeRight() { swipes.add("right") } })
        }
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        // The move is 300 px to the right in 50 ms at 1000 px/s, past both values of 100 given to
        // the listener, so onFling handles it and returns true.
        assertTrue(GestureListener(options, 100, 100).onFling(down, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300f, 0f, 0), 1000f, 0f))
        assertEquals(listOf("right"), swipes)
    }

    /** The logo's anchor moves to a free corner, away from the view dragged over its own. */
    @Test
    fun theLogoMovesItsAnchorAwayFromTheDraggedView() {
        // onFinishInflate is protected, so the subclass exposes it; it is called after the anchor
        // is added, as inflation adds children first.
        val logo = object : DynamicLogo(activity, null) { fun inflated() = onFinishInflate() }
        val anchor = View(activity).apply { id = R.id.anchorView }
        logo.addView(anchor, FrameLayout.LayoutParams(100, 50, Gravity.END or Gravity.BOTTOM))
        logo.inflated()
        activity.setContentView(logo, ViewGroup.LayoutParams(400, 400))
        shadowOf(Looper.getMainLooper()).idle()
        // In the 400 × 400 logo the 100 × 50 anchor at END|BOTTOM covers 300–400 by 350–400,
        // exactly the dragged view's bounds, so the anchor moves to the top on the same side.
        logo.alignToView(View(activity).apply { layout(300, 350, 400, 400) })
        assertEquals(Gravity.END or Gravity.TOP, (anchor.layoutParams as FrameLayout.LayoutParams).gravity)
    }
}
