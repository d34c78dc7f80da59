package app.camera.ui

import android.view.View
import events.CaptureMode
import events.ModeEvent
import org.greenrobot.eventbus.EventBus

/** HomeFragment2's callbacks by kind: 0 is the home button, which shows the camera page. */
class SuccessCallbackFunction(private val owner: HomeFragment2, private val kind: Int) : (View) -> Any? {
    override fun invoke(view: View): Any? {
        if (kind == 0) EventBus.getDefault().post(ModeEvent(CaptureMode.CAMERA, true))
        return null
    }
}
