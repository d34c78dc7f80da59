/*
 * Wraps block as a (View) -> Unit; every mode just calls block with the given view.
 */
package app.ui

import android.view.View

class ViewClickAdapter(@JvmField val mode: Int, @JvmField val block: (view: View) -> Unit) : ((View) -> Unit) {
    override fun invoke(v: View) {
        when (mode) {
            0 -> {
                block.invoke(v)
            }
            else -> {
                block.invoke(v)
            }
        }
    }
}
