/*
 * Tints a view under a root or undoes the tint; it is Serializable so lists of these can go into a
 * Bundle.
 */
package mobi.cylerix.photoweather.tools.color

import androidx.annotation.ColorInt
import android.view.View

import java.io.Serializable

interface Colorable : Serializable {
    fun color(@ColorInt color: Int, root: View)
    fun restoreInitialValues(root: View)
}
