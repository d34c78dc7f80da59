package mobi.cylerix.photoweather.presentation.ui.customviews.components.single

import android.content.Context
import android.util.AttributeSet

/**
 * All behaviour comes from CountryCode.
 */
class StateCode(context: Context, attrs: AttributeSet?): CountryCode(context, attrs) { }
