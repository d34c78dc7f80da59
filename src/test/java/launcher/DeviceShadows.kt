package launcher

import android.location.Address
import android.location.Geocoder
import android.widget.PopupMenu
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import robodevice.Places
import java.util.Locale

/** The device's geocoding service (Robolectric's finds no address): the place table of stubs/robodevice/Places.kt. */
@Implements(Geocoder::class)
class GeocoderShadow {
    @RealObject
    private lateinit var geocoder: Geocoder
    private val locale: Locale get() = ReflectionHelpers.getField(geocoder, "mLocale") ?: Locale.getDefault()

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = Places.fromLocation(latitude, longitude, max, locale)

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(Places.fromLocation(latitude, longitude, max, locale))

    @Implementation
    protected fun getFromLocationName(name: String, max: Int): List<Address> = Places.fromLocationName(name, max, locale)

    @Implementation
    protected fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(Places.fromLocationName(name, max, locale))

    companion object {
        @JvmStatic
        @Implementation
        protected fun isPresent() = true
    }
}

/** A popup menu shows as a window, as on a device (Robolectric's own shadow only records that it was shown). */
@Implements(PopupMenu::class)
class PopupMenuShadow
