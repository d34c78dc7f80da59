/*
 * Fallback for id-bearing views that are not text, image or shape views: it tints the background
 * with a multiplying filter and clears it on restore.
 */
package mobi.cylerix.photoweather.tools.color

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View

open class ColorableView(id: Int) : AbstractColorable<View>(id) {

    override fun color(color: Int, root: View) {
        var view = findView(root)
        if (view?.background != null) {
            // The background is first swapped for a mutated copy so the filter reaches only this
            // view's drawable; views without a background are left unchanged.
            findView(root)?.background = findView(root)
                    ?.background
                    ?.constantState
                    ?.newDrawable()
                    ?.mutate()

            findView(root)
                    ?.background
                    ?.setColorFilter(
                            PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
                    )
        }
    }

    override fun restoreInitialValues(root: View) {
        var view = findView(root)
        if (view != null) {
            view.background?.setColorFilter(null)
        }
    }
}
