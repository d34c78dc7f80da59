package colors

import android.graphics.Color

object TemperatureColors {
    /** The colour of a temperature (°C): blue at -20 and below, through green, to red at 40 and above. */
    @JvmStatic
    fun colorFor(temperature: Int): Int {
        val t = ((temperature.coerceIn(-20, 40) + 20) / 60f)
        return Color.HSVToColor(floatArrayOf(240f * (1 - t), 0.8f, 0.9f))
    }
}
