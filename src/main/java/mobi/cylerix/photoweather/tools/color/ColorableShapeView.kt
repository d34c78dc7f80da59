/*
 * Puts a multiplying color filter on a ShapeView found by id and removes it on restore; a view
 * missing from the root is ignored.
 */
package mobi.cylerix.photoweather.tools.color

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View

import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView

class ColorableShapeView(id: Int) : AbstractColorable<ShapeView>(id) {
    override fun color(color: Int, root: View) {
        var view = findView(root)
        if (view != null) {
            view.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY))
        }
    }

    override fun restoreInitialValues(root: View) {
        var view = findView(root)
        if (view != null) {
            view.setColorFilter(null)
        }
    }
}
