package animation

import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import mobi.cylerix.photoweather.presentation.ui.controller.Lottie1

/**
 * Lottie1's value callbacks on its animation's text layers, told apart by kind: an odd kind gives
 * the fitted text size, an even kind the text of its layer (0 place, 2 precipitation, 4 wind,
 * 6 temperature, 8 condition), as Lottie1's last update left them.
 */
class PropertyCallback<T>(private val lottie1: Lottie1, private val kind: Int) : SimpleLottieValueCallback<T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(frameInfo: LottieFrameInfo<T>): T = when (kind) {
        0 -> lottie1.locationText
        2 -> lottie1.precipitationUnit
        4 -> lottie1.windUnit
        6 -> lottie1.temperatureText
        8 -> lottie1.conditionText
        else -> lottie1.textSize
    } as T
}
