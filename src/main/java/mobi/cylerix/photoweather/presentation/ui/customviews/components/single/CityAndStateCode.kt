/*
 * Sets the text case of this CityAndCountryCode variant from the textCase styled attribute, with
 * upper case set before the attribute is read.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single

import android.content.Context
import android.util.AttributeSet
import styles.StyleableAttrs
import text.TextCase

//modification of CityAndCountryCode showing stateCode
class CityAndStateCode(context: Context, attrs: AttributeSet?): CityAndCountryCode(context, attrs) {
    init {
        textCase = TextCase.UPPER_CASE

        context.obtainStyledAttributes(attrs, StyleableAttrs.textCase, 0, 0).apply {
            // Index 1 is used when the attribute is absent, and a value outside the enum's range
            // throws.
            textCase = TextCase.values()[getInt(0, 1)]
            recycle()
        }
    }
}
