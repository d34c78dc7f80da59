package app.shared

import android.content.Context
import android.os.Bundle
import android.view.View
import app.camera.ui.CameraFragment
import app.camera.ui.CameraFragment3
import app.camera.ui.CameraFragment5
import camera.AppCompatMode
import app.camera.ui.ToolbarFragment
import app.camera.ui.ToolSelectionFragment
import app.camera.ui.OptionsFragment
import tooltypes.ToolType
import app.hilt.fragment.OnMenuItemClickEvent
import app.hilt.fragment.StickerEditorFragment
import app.intro.IntroSlidesFragment
import org.greenrobot.eventbus.EventBus
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.binding.AspectRatio
import mobi.cylerix.commonjava.math.Vector3
import mobi.cylerix.photoweather.fragments.EditorBottomPanelCropFragment
import mobi.cylerix.photoweather.fragments.OpacityFragment
import mobi.cylerix.photoweather.fragments.PerspectiveFragment
import mobi.cylerix.photoweather.fragments.aspect_ratio_selector.AspectRatioSelectorFragment
import mobi.cylerix.photoweather.fragments.color_selector.ColorSelectorFragment
import mobi.cylerix.photoweather.fragments.filter_selector.FilterSelectorFragment
import ee.DateTimeEditDialog
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView
import tools.EditingTool
import mobi.cylerix.photoweather.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.photo.filters.AppSettings
import app.settings2.EditWeatherDialog
import app.social.feed.PostsFragment
import app.ui.ActivityHost
import app.ui.ProfileTab
import mobi.cylerix.photoweather.features.social.model.SocialCategory
import mobi.cylerix.photoweather.features.social.model.SocialUser
import remoteconfig.RemoteConfig
import units.DegreeStyle
import util.StringFormatter

/** The navigator of the screens that share one fragment manager. */
class TemperatureFormatter(private val fragmentManager: FragmentManager?, private val remoteConfig: RemoteConfig?) {

    private var settings: AppSettings? = null

    /** The formatter of the overlays' temperatures (Celsius in the data) in the user's unit. */
    constructor(context: Context, settings: AppSettings) : this(null, null) {
        this.settings = settings
    }

    /** Kind 14: a sticker catalog page's view binding, its root and its list as [content]. */
    var content: View? = null

    constructor(root: View, attachToParent: Boolean, content: View, kind: Int) : this(null, null) {
        this.content = content
    }

    fun fragmentManager(): FragmentManager = fragmentManager!!

    /** The overlay's tool bar over the camera, under its class name (the camera screens find and hide it by that). */
    fun openTool(type: ToolType?) {
        val fragmentManager = fragmentManager()
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(ToolbarFragment::class.java.name) != null) return
        fragmentManager.beginTransaction().add(R.id.mainContent, ToolbarFragment(), ToolbarFragment::class.java.name)
            .addToBackStack(type?.name).commit()
    }

    fun openTransform() = openTool(ToolType.TRANSFORM)

    /**
     * The camera on the chosen engine (CameraX for ANDROIDX, the CameraView engines otherwise) with its control bar,
     * CameraFragment3, over it; the bar left in `content` by the editor page is hidden, as pages 0 and 2 hide it.
     * Both fragments inflate one layout: the bar's copy of the camera's views gives way to the camera's own.
     */
    fun showCamera(mode: AppCompatMode) {
        val fragmentManager = fragmentManager()
        if (fragmentManager.isStateSaved) return
        val camera = if (mode == AppCompatMode.ANDROIDX) CameraFragment5() else CameraFragment()
        val bar = CameraFragment3()
        bar.viewLifecycleOwnerLiveData.observe(bar) {
            bar.view?.apply {
                background = null
                findViewById<View>(R.id.cameraLayout).visibility = View.GONE
                findViewById<View>(R.id.logoView).visibility = View.GONE
            }
        }
        val transaction = fragmentManager.beginTransaction().replace(R.id.mainContent, camera, camera.javaClass.name)
            .add(R.id.mainContent, bar, bar.javaClass.name)
        fragmentManager.findFragmentById(R.id.content)?.let { if (it.isVisible) transaction.hide(it) }
        transaction.commit()
    }

    fun openDefaultTool() = openTransform()

    /** A tap on a sticker opens the sticker menu over the screen, once. */
    fun onStickerTouched(showCatalog: Boolean) {
        val fragmentManager = fragmentManager()
        val tag = StickerEditorFragment::class.java.name
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(tag) != null) return
        fragmentManager.beginTransaction().add(R.id.mainContent, StickerEditorFragment(), tag).addToBackStack(tag).commit()
    }

    /** The sticker catalog over the screen, once ([noStickers]: the editor holds none yet); a pick or back closes it. */
    fun openStickerCatalog(noStickers: Boolean) {
        val fragmentManager = fragmentManager()
        val tag = IntroSlidesFragment::class.java.name
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(tag) != null) return
        fragmentManager.beginTransaction().add(R.id.mainContent, IntroSlidesFragment.newInstance()!!, tag).addToBackStack(tag).commit()
    }

    /** The overlay's text editor with the fields of [args]; its answer comes back as request 1463. */
    fun showTextEditor(args: Bundle) {
        val fragmentManager = fragmentManager()
        if (fragmentManager.isStateSaved) return
        EditWeatherDialog().apply { arguments = Bundle().apply { putInt("request_code", 1463); putBundle("data", args) } }
            .show(fragmentManager, EditWeatherDialog::class.java.name)
    }

    /** The sticker menu's preview button: shows or hides the overlay of the screen below (its menu_overview item). */
    fun onClick(view: View) {
        EventBus.getDefault().post(OnMenuItemClickEvent(R.id.menu_overview))
    }

    /** Opens the posts of [category] in place of the current screen; back returns to it. */
    fun openCategory(category: SocialCategory) {
        val manager = fragmentManager()
        if (manager.isStateSaved) return
        manager.beginTransaction()
            .replace(R.id.container, PostsFragment.newInstance(category), PostsFragment::class.java.name)
            .addToBackStack("category")
            .commit()
    }

    /**
     * Opens [user]'s profile (ActivityHost) in place of the current screen. [currentUser] and [launchScreen] are the
     * signed-in user and the profile's first tab, which that screen reads from the session and the view model.
     */
    fun openProfile(user: SocialUser?, currentUser: NavigationArgs?, addToBackStack: Boolean, launchScreen: ProfileTab = ProfileTab.GALLERY) {
        val manager = fragmentManager()
        if (user == null || manager.isStateSaved) return
        val profile = ActivityHost().apply { arguments = Bundle().apply { putParcelable(ActivityHost.USER_ARGUMENT, user) } }
        val transaction = manager.beginTransaction()
            .replace(R.id.container, profile, ActivityHost::class.java.name)
        if (addToBackStack) transaction.addToBackStack("profile")
        transaction.commit()
    }

    /** An editor tool's panel over the editor, on the back stack so that the editor's back (or the tool's apply) closes it. */
    private fun openPanel(panel: Fragment) {
        val fragmentManager = fragmentManager()
        val tag = panel.javaClass.name
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(tag) != null) return
        fragmentManager.beginTransaction().add(R.id.mainContent, panel, tag).addToBackStack(tag).commit()
    }

    /**
     * A panel whose screen is built by another part of the app, found by its class name; nothing opens
     * while that class is not in the build.
     */
    private fun openPanel(className: String, args: Bundle) {
        val fragmentManager = fragmentManager()
        val panel = try {
            fragmentManager.fragmentFactory.instantiate(javaClass.classLoader!!, className)
        } catch (e: Fragment.InstantiationException) {
            return
        }
        panel.arguments = args
        openPanel(panel)
    }


    /** The editor's tool list over the editor ([includeBackground]: with the background tool). */
    fun openTools(includeBackground: Boolean) =
        openPanel(ToolSelectionFragment().apply { arguments = Bundle().apply { putBoolean("includeBgToolOnStart", includeBackground) } })

    fun openCrop() = openPanel(EditorBottomPanelCropFragment.newInstance())

    fun openOpacity(alpha: Float) = openPanel(OpacityFragment.newInstance(alpha))

    fun openPerspective(rotation: Vector3) = openPanel(PerspectiveFragment.newInstance(rotation))

    fun openColorSelector() = openPanel(ColorSelectorFragment.newInstance())

    fun openAspectRatioSelector(ratio: AspectRatio) =
        openPanel(AspectRatioSelectorFragment.newInstance(mobi.cylerix.photoweather.viewpager.AspectRatio(ratio.dimensionRatio, ratio.dimensionRatioValue)))

    fun openFilters(filterId: Int) = openPanel(FilterSelectorFragment.newInstance(filterId))

    fun openBackgroundSelector(schema: ShapeView.Schema?) = openPanel("mobi.cylerix.photoweather.fragments.background_selector.BackgroundSelectorFragment",
        Bundle().apply { putSerializable("default_background", schema) })

    /** The mirror panel, starting from the photo's flips (a scale of -1 is flipped). */
    fun openMirror(scaleX: Float, scaleY: Float) = openPanel("app.camera.ui.FlipCardFragment",
        Bundle().apply { putBoolean("flippedXOnStart", scaleX < 0f); putBoolean("flippedYOnStart", scaleY < 0f) })

    /** The rotation panel: its turns add to the photo's [rotation], its rotate button sets it back to that angle and closes. */
    fun openRotation(rotation: Float) = openPanel(OptionsFragment().apply { arguments = Bundle().apply { putFloat("fallbackRotation", rotation) } })

    /** The date dialog, at the current time; its answer comes back as request 123. */
    fun openDateEditor() {
        val fragmentManager = fragmentManager()
        if (fragmentManager.isStateSaved) return
        DateTimeEditDialog().apply { arguments = Bundle().apply { putInt("request_code", 123); putLong("selectedDate", Date().time) } }
            .show(fragmentManager, DateTimeEditDialog::class.java.name)
    }

    fun openSkinCatalog() = openPanel("app.workspace.SkinCatalogFragment", Bundle())

    /** The overlay's text editor, opened by one of its field tools (location, temperature, weather or emoji) with the overlay's [fields]; its answer comes back as request 1463. */
    fun openInfoEditor(type: EditingTool?, fields: Bundle) = showTextEditor(fields.apply { putString("tool", type?.name) })

    /** 21 (NONE), 21° (SHORT) or 21°C (LONG); Fahrenheit when the settings' unit is the second one. */
    fun format(temperature: Int, style: DegreeStyle): String {
        val fahrenheit = settings?.let { StringFormatter.toIndex(it.getTemperatureUnit()) == 1 } == true
        val value = if (fahrenheit) Math.round(temperature * 9 / 5f + 32) else temperature
        return when (style) {
            DegreeStyle.NONE -> "$value"
            DegreeStyle.SHORT -> "$value°"
            DegreeStyle.LONG -> "$value°" + if (fahrenheit) "F" else "C"
        }
    }

    fun formatTemperature(temperature: Int, style: DegreeStyle) = format(temperature, style)

    /** True when the settings' system of units is the second one (imperial). */
    private val imperial get() = settings?.let { StringFormatter.toIndex(it.getSystemUnits()) == 1 } == true

    /** Millimetres, or inches with two decimals in the imperial system. */
    fun formatPrecipitation(precip: Int) = if (imperial) String.format(Locale.getDefault(), "%.2f in", precip / 25.4f) else "$precip mm"

    /** Hectopascals, or inches of mercury with two decimals in the imperial system. */
    fun formatPressure(pressure: Int) = if (imperial) String.format(Locale.getDefault(), "%.2f inHg", pressure * 0.02953f) else "$pressure hPa"

    /** A wind bearing in degrees as one of the 16 compass points when [short], else in degrees. */
    fun formatWind(bearing: Int, short: Boolean): String =
        if (short) compassPoints[Math.floorMod(Math.round(bearing / 22.5f), 16)] else "$bearing°"

    fun formatPercent(value: Int) = "$value%"

    fun formatValue(value: Int) = "$value"

    /** A speed given in km/h, in the settings' wind unit (km/h, m/s, knots, mph, Beaufort); the unit's name when [withUnit]. */
    fun formatWindSpeed(speed: Int, withUnit: Boolean): String {
        val unit = settings?.let { StringFormatter.toIndex(it.getWindSpeedUnit()) } ?: 0
        val value = when (unit) {
            1 -> Math.round(speed / 3.6f)
            2 -> Math.round(speed / 1.852f)
            3 -> Math.round(speed / 1.609f)
            4 -> beaufortLimits.indexOfFirst { speed < it }.let { if (it < 0) 12 else it }
            else -> speed
        }
        return if (withUnit) "$value ${windSpeedUnitNames[unit]}" else "$value"
    }

    companion object {
        private val compassPoints = arrayOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")
        private val windSpeedUnitNames = arrayOf("km/h", "m/s", "kn", "mph", "Bft")
        private val beaufortLimits = intArrayOf(1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118)

        /** The names of the wind units, in the settings' order. */
        val windSpeedUnits = intArrayOf(R.string.wind_speed_kmh, R.string.wind_speed_ms, R.string.wind_speed_knots,
            R.string.wind_speed_mph, R.string.wind_speed_beaufort)

        fun formatHumidity(humidity: Int) = "$humidity%"

        fun formatUvIndex(uvIndex: Int) = "$uvIndex"

        /** A time in milliseconds as the device's hours and minutes. */
        fun formatTime(time: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))
    }
}
