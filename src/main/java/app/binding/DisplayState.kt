package app.binding

import android.os.Bundle

/** The overlay values that the user typed over the weather's own (null: the weather's value shows). */
class DisplayState {
    var placeName: String? = null
    var temperature: Int? = null
    var weatherIcon: String? = null
    var emoji: String? = null
    var userText: String? = null

    /** The values handed to a skin's controller. */
    fun toLayoutData() = Bundle().apply {
        putString("key_place", placeName)
        temperature?.let { putInt("key_temperature", it) }
        putString("weatherIcon", weatherIcon)
        putString("emoji", emoji)
        putString("userText", userText)
    }
}
