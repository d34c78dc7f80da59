package listeners

import android.view.View
import app.camera.ui.CameraResultEvent
import org.greenrobot.eventbus.EventBus

/** A click handler that screens create with a case number; case 21 is the camera bar's capture button. */
class ActionClickListener(private val owner: Any, private val case: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (case) {
            21 -> EventBus.getDefault().post(CameraResultEvent())
        }
    }
}
