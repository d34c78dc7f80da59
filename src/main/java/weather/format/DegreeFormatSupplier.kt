/*
 * Formats the temperature given as value through the repository's unit formatter, picking the
 * degree style from the "degreeStyle" entry of params.
 */
package weather.format

import app.shared.TemperatureFormatter
import core.util.Supplier
import repository.WeatherRepository
import units.DegreeStyle

class DegreeFormatSupplier(
    val params: Map<String, *>,
    val provider: WeatherRepository,
    val value: Int?
) : Supplier {

    override fun get(): Any {
        // Only "short" and "none" are recognised; a missing, null or other entry falls back to
        // LONG.
        val str = this.params["degreeStyle"] as String?
        val degreeStyle = if (str == "short") {
            DegreeStyle.SHORT
        } else if (str == "none") {
            DegreeStyle.NONE
        } else {
            DegreeStyle.LONG
        }
        return (this.provider.unitFormatter as TemperatureFormatter).formatTemperature(this.value, degreeStyle)
    }
}
