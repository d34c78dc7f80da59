/*
 * Formats a Date fixed at construction with a caller-given pattern in the default locale, so every
 * get call returns the same text.
 */
package mobi.cylerix.photoweather.fragments.stickers.providers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import mobi.cylerix.commonjava.base.Getter

class DateProvider(private val date: Date, pattern: String) : Getter<String> {

    private val formatter: SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.getDefault())

    override fun get(): String {
        return formatter.format(date)
    }
}
