package skins

import analytics.api.Marker
import android.app.Application
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.location.LocationTracker
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import app.photo.filters.WeatherIconRepository
import assetjson.AssetJsonReader
import icons.WeatherIconResolver
import java.lang.reflect.Proxy
import kotlinx.serialization.json.Json
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.overlays.data.Data
import mobi.cylerix.photoweather.overlays.data.SkinDetails
import mobi.cylerix.photoweather.overlays.data.SkinSetDetails
import mobi.cylerix.photoweather.presentation.ui.controller.LayoutController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import repository.IconsRepository
import storage.IconsJsonLoader

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SkinCatalogTest {
    private val context = RuntimeEnvironment.getApplication()

    private inline fun <reified T> asset(path: String): T =
        Json.decodeFromString(context.assets.open(path).bufferedReader().readText())

    private fun <T> noOp(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null })

    private val skins = SkinsRepository().apply { skins.putAll(asset<List<SkinDetails>>("overlays/skins.json").associateBy { it.id }) }
    private val catalog = SkinCatalogRepository(
        BitmapCache().apply { skinSets.putAll(asset<List<SkinSetDetails>>("overlays/skins_sets.json").associateBy { it.id }) },
        skins, AssetJsonReader(context)
    ).apply { data.addAll(asset<List<Data>>("overlays/struct.json")) }

    /** Each skin of each catalog is drawn by its own controller, made as the overlay pager makes it. */
    @Test
    fun everySkinRunsItsControllerOverItsLayout() {
        val icons = WeatherIconResolver(context, IconsRepository().apply { icons = IconsJsonLoader(context).load() })
        val pages = catalog.toSkinCatalog(emptyList()).flatMap { it.skinIds.toList() }.map { id ->
            val variant = skins.getSkin(id)!!.findVariant("9:16")
            val layout = context.resources.getIdentifier(variant.resourceName, "layout", context.packageName)
            val view = LayoutInflater.from(context).inflate(layout, FrameLayout(context), false)
            val controller = Class.forName(variant.className!!).getConstructor(
                AppSettings::class.java, WeatherIconRepository::class.java, Session::class.java,
                Marker::class.java, LocationTracker::class.java
            ).newInstance(SettingsStore(context), icons, SessionStore(context), noOp(Marker::class.java),
                LocationTracker(context)) as LayoutController
            controller.setArguments(variant.arguments)
            controller.setView(view)
            if (id == "breakingnewswatermark") controller.update(context, null, null)
            id to view
        }.toMap()
        assertEquals(skins.skins.keys, pages.keys)
        assertEquals("Autumn", pages.getValue("autumn0").findViewById<TextView>(R.id.layout_text).text)
        assertNotNull(pages.getValue("watermark13").findViewById<ImageView>(R.id.layout_image).drawable)
        assertTrue(pages.getValue("breakingnewswatermark").findViewById<TextView>(R.id.textWatermark).text.endsWith("Something cloudy"))
        assertTrue(icons.getIconPath("color", null, true).endsWith("unknown.png"))
    }

    /** Premium skins are locked until a subscription is active. */
    @Test
    fun premiumSkinsAreLockedWithoutSubscription() {
        fun locked(subscriptions: List<String>) =
            catalog.getCatalog(subscriptions, true).flatMap { it.skins }.filter { it.locked }.map { it.id }
        assertEquals(skins.skins.values.filter { it.isPremium }.map { it.id }, locked(emptyList()))
        assertEquals(emptyList<String>(), locked(listOf("premium")))
    }
}
