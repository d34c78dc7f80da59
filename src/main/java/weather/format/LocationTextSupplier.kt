/*
 * Supplies one piece of display text chosen by mode. Modes 0, 1 and 2 return the value of the
 * first address component typed "countryName", "locality" or "thoroughfare". Any other mode
 * returns the current wind speed formatted by the repository's unit formatter. Each element of
 * addressComponents is cast to AddressComponent while searching, and each mode has its own
 * fallback text when nothing is found.
 */
package weather.format

import app.shared.TemperatureFormatter
import core.util.Supplier
import geocoding.AddressComponent
import repository.WeatherRepository
import java.util.Locale

class LocationTextSupplier(val repository: WeatherRepository, val mode: Int) : Supplier {

    override fun get(): Any {
        when (this.mode) {
            0 -> {
                // When no country component exists, the default locale's display country is used,
                // and "-" only if that is null.
                val addressComponent = (this.repository.addressComponents as List<*>).firstOrNull {
                    (it as AddressComponent).type == "countryName"
                } as AddressComponent?
                return addressComponent?.value ?: Locale.getDefault().displayCountry ?: "-"
            }
            1 -> {
                val addressComponent = (this.repository.addressComponents as List<*>).firstOrNull {
                    (it as AddressComponent).type == "locality"
                } as AddressComponent?
                return addressComponent?.value ?: "-"
            }
            // Unlike the other modes, a missing street falls back to the literal "street" rather
            // than "-".
            2 -> {
                val addressComponent = (this.repository.addressComponents as List<*>).firstOrNull {
                    (it as AddressComponent).type == "thoroughfare"
                } as AddressComponent?
                return addressComponent?.value ?: "street"
            }
            else -> {
                // Without weather data or a wind speed the result is "-"; otherwise the value goes
                // through formatWindSpeed.
                val windSpeed = this.repository.getWeatherData()?.current?.windSpeed
                return if (windSpeed != null) {
                    (this.repository.unitFormatter as TemperatureFormatter).formatWindSpeed(windSpeed, true)
                } else {
                    "-"
                }
            }
        }
    }
}
