package app.ui

import android.view.View
import events.LoginRequiredEvent
import org.greenrobot.eventbus.EventBus

/** A click handler that screens create with a case number; case 3 is a signed-out list's log-in button. */
class ClickAction(private val owner: Any?, private val kind: Int) : View.OnClickListener {
    constructor(kind: Int) : this(null, kind)

    override fun onClick(view: View) {
        when (kind) {
            3 -> EventBus.getDefault().post(LoginRequiredEvent())
        }
    }
}
