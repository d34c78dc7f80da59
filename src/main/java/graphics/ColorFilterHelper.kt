package graphics

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.ColorFilter

/** Colour filters on API 29 and later: white through a blend mode (the PorterDuff twin of older APIs). */
object ColorFilterHelper {
    @JvmStatic
    fun prepare() {}

    @JvmStatic
    fun createFilter(mode: BlendMode): ColorFilter = BlendModeColorFilter(Color.WHITE, mode)
}
