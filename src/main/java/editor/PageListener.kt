package editor

import android.view.View
import android.widget.TextView
import mobi.cylerix.commonandroid.tools.ViewTools

/**
 * The editor's edit history: its items, the first and last index in use (Int.MIN_VALUE while
 * empty) and whether it records. The editor keeps its overlay colours in it (EditorFragment's
 * colorManager): the items are the overlay's text views with their own colours, the first index
 * the colour kept by the last apply and the last index the colour shown.
 */
class PageListener {
    var items: ArrayList<Any> = ArrayList()
    var firstIndex = Int.MIN_VALUE
    var lastIndex = Int.MIN_VALUE
    var enabled = true

    var appliedColor: Int
        get() = firstIndex
        set(value) { firstIndex = value }

    var currentColor: Int
        get() = lastIndex
        set(value) { lastIndex = value }

    /** True once [init] took the overlay's own colours. */
    val isInitialized get() = items.isNotEmpty()

    /** Takes the text views of [view] with their own colours, to go back to on cancel or reset. */
    fun init(view: View) {
        items.clear()
        ViewTools.visitViewRecursively(view) { if (it is TextView) items.add(it to it.currentTextColor) }
        enabled = true
    }

    /** Shows [color] on every text of [view]. */
    fun applyColor(color: Int, view: View) {
        currentColor = color
        ViewTools.visitViewRecursively(view) { if (it is TextView) it.setTextColor(color) }
    }

    /** Goes back to the colour kept by the last apply, or to the overlay's own colours. */
    fun cancel(view: View) {
        if (appliedColor == Int.MIN_VALUE) restore() else applyColor(appliedColor, view)
        currentColor = appliedColor
    }

    /** The overlay's own colours again; nothing is kept. */
    fun reset(view: View) {
        restore()
        items.clear()
        firstIndex = Int.MIN_VALUE
        lastIndex = Int.MIN_VALUE
    }

    private fun restore() {
        for (item in items) {
            val (textView, color) = item as Pair<*, *>
            (textView as TextView).setTextColor(color as Int)
        }
    }
}
