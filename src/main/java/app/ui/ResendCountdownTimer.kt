/*
 * Runs a ten-second countdown at one-second ticks, showing the shared counter on the negative
 * button, then clears that label and enables the positive button in red.
 */
package app.ui

import android.graphics.Color
import android.os.CountDownTimer
import android.widget.Button
import java.util.Locale

/**
 * Counts the remaining seconds down on the negative button, then enables the positive one.
 */
class ResendCountdownTimer(
    val seconds: kotlin.jvm.internal.Ref.IntRef,
    val negativeButton: Button,
    val positiveButton: Button,
) : CountDownTimer(10000L, 1000L) {

    override fun onFinish() {
        negativeButton.text = null
        positiveButton.setTextColor(Color.RED)
        positiveButton.isEnabled = true
    }

    override fun onTick(millisUntilFinished: Long) {
        // ClickHandler starts the shared counter at 11, so the first tick shows 10.
        seconds.element--
        val locale = Locale.getDefault()
        val formatted = String.format(locale, "%d", seconds.element)
        negativeButton.text = formatted
    }
}
