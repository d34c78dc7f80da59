package handlers

import android.view.View
import app.dispatch2.TypedDelegate

/** The click of the journal's today button: kind 1 hands it to the TypedDelegate's today role. */
class ActionClickListener(private val delegate: TypedDelegate, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> delegate.logTodayClick()
        }
    }
}
