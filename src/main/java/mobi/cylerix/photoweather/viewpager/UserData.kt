/*
 * Holds the optional values a user enters for a weather entry, clears them all with reset, and
 * copies them into an Android Bundle under the companion's string keys.
 */
package mobi.cylerix.photoweather.viewpager

import android.os.Bundle
import java.io.Serializable

class UserData : Serializable {

    var place: String? = null
    var temperature: Int? = null
    var weatherCondition: String? = null
    var customText: String? = null
    var emoji: String? = null

    fun reset() {
        place = null
        temperature = null
        weatherCondition = null
        customText = null
        customText = null
        emoji = null
    }

    fun toBundle(): Bundle {
        var bundle = Bundle()
        bundle.putString(UserData.KEY_PLACE, place)
        // Temperature is a nullable Int, so it goes in through putSerializable, which accepts
        // null, instead of putInt.
        bundle.putSerializable(UserData.KEY_TEMPERATURE, temperature)
        bundle.putString(UserData.KEY_WEATHER_CONDITION, weatherCondition)
        bundle.putString(UserData.KEY_CUSTOM_TEXT, customText)
        bundle.putString(UserData.KEY_EMOJI, emoji)
        return bundle
    }

    companion object {

        /**
         * Each key names the Bundle entry toBundle writes for one field.
         */
        val KEY_PLACE = "key_place"
        val KEY_TEMPERATURE = "key_temperature"
        val KEY_WEATHER_CONDITION = "key_weather_condition"
        val KEY_CUSTOM_TEXT = "key_custom_text"
        val KEY_EMOJI = "key_emoji"
    }
}
