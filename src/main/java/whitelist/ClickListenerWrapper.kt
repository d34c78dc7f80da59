package whitelist

import android.view.View

/** A click listener that hands the clicked view to the program's click functions. */
class ClickListenerWrapper(private val block: (View) -> Any?) : View.OnClickListener {
    override fun onClick(v: View) {
        block(v)
    }
}
