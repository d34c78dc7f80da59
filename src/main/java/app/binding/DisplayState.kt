package app.binding

import android.os.Bundle

/** The overlay values that the user typed over the weather's own (null: the weather's value shows). */
class DisplayState {
    var placeName: String? = null
    var temperature: Int? = null
    var weatherIcon: String? = null
    var emoji: String? = null
    var userText: String? = null

    // The same values under the names the editor and camera screens write them (CameraState.overrides).
    var location: String? by this::placeName
    var weather: String? by this::weatherIcon
    var text: String? by this::userText
    var emojiText: String? by this::emoji

    /** The values handed to a skin's controller. */
    fun toLayoutData() = Bundle().apply {
        putString("key_place", placeName)
        temperature?.let { putInt("key_temperature", it) }
        putString("weatherIcon", weatherIcon)
        putString("emoji", emoji)
        putString("userText", userText)
    }
}
