package listeners

import android.view.View
import app.camera.ui.CameraResultEvent
import org.greenrobot.eventbus.EventBus

/** A click handler that screens create with a case number; case 21 is the camera bar's capture button. */
class ActionClickListener(private val owner: Any, private val case: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (case) {
            // a click handler of a list row: the owner takes the clicked view
            14 -> @Suppress("UNCHECKED_CAST") (owner as (View) -> Any?).invoke(view)
            21 -> EventBus.getDefault().post(CameraResultEvent())
        }
    }
}
