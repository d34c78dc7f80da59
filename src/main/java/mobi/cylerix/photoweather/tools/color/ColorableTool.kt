/*
 * Keeps one Colorable for each view with an id in a view tree, and applies or undoes a color
 * across all of them. load walks the tree and has to run before the coloring and restore methods;
 * otherwise they act on an empty list. color records the applied color, which restoreColor later
 * reapplies. saveInstanceState and restoreInstanceState carry the list and both colors through a
 * Bundle.
 */
package mobi.cylerix.photoweather.tools.color

import android.os.Bundle
import androidx.annotation.ColorInt
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import mobi.cylerix.commonandroid.tools.ViewTools
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView

class ColorableTool {

    /**
     * Int.MIN_VALUE marks that no color has been applied since load; the restore methods then fall
     * back to initial values.
     */
    var color = Int.MIN_VALUE
    var lastColor = Int.MIN_VALUE

    private var colorableList = ArrayList<Colorable>()

    fun color(@ColorInt color: Int, root: View) {
        for (colorable in colorableList) {
            colorable.color(color, root)
        }
        this.color = color
    }

    fun load(root: View) {

        colorableList.clear()

        ViewTools.visitViewRecursively(root, object : ViewTools.ViewVisitor {
            override fun visitView(view: View) {
                var viewId = view.id
                // Views without an id are skipped, since each Colorable finds its view again by
                // id.
                if (viewId != View.NO_ID) {
                    // TextView is tested first, so a view that is both a TextView and a ShapeView
                    // or plain View is handled as text.
                    if (view is TextView)
                        // ColorableTextView captures the current text color now, so load should
                        // run while views still show their initial colors.
                        colorableList.add(ColorableTextView(viewId, root))
                    else if (view is ImageView)
                        colorableList.add(ColorableImageView(viewId))
                    else if (view is ShapeView)
                        colorableList.add(ColorableShapeView(viewId))
                    else
                        colorableList.add(ColorableView(viewId))
                }
            }
        })

        color = Int.MIN_VALUE
        lastColor = Int.MIN_VALUE
    }

    fun restoreColor(root: View) {
        if (color != Int.MIN_VALUE) {
            for (colorable in colorableList) {
                colorable.color(color,root)
            }
        } else {
            for (colorable in colorableList) {
                colorable.restoreInitialValues(root)
            }
        }
    }

    fun restoreInitialValues(root: View) {
        for (colorable in colorableList) {
            colorable.restoreInitialValues(root)
        }
    }

    fun restoreInstanceState(savedInstanceState: Bundle) {

        colorableList.clear()
        // Unchecked cast of the list written by saveInstanceState under the same key.
        colorableList.addAll(savedInstanceState.getSerializable(COLORABLE_LIST_KEY) as List<Colorable>)

        // Missing keys default to 0, which the restore methods treat as a real color rather than
        // the Int.MIN_VALUE marker.
        color = savedInstanceState.getInt(COLOR_KEY, 0)
        lastColor = savedInstanceState.getInt(LAST_COLOR_KEY, 0)
    }

    fun restoreLastColor(root: View) {
        if (lastColor != Int.MIN_VALUE) {
            for (colorable in colorableList) {
                colorable.color(lastColor,root)
            }
        } else {
            for (colorable in colorableList) {
                colorable.restoreInitialValues(root)
            }
        }
    }

    fun saveInstanceState(outState: Bundle) {
        // The ArrayList and each Colorable in it are Serializable, so the whole list fits in one
        // Bundle entry.
        outState.putSerializable(COLORABLE_LIST_KEY, colorableList)
        outState.putInt(COLOR_KEY, color)
        outState.putInt(LAST_COLOR_KEY, lastColor)
    }

    companion object {
        const val COLORABLE_LIST_KEY = "colorable_list"
        const val COLOR_KEY = "color"
        const val LAST_COLOR_KEY = "last_color"
    }
}
