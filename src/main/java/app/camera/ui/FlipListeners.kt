package app.camera.ui

import android.view.View
import androidx.activity.OnBackPressedCallback
import camera.MirrorSelectedEvent
import org.greenrobot.eventbus.EventBus

/** Back on the mirror panel: the photo's flips go back to those it opened with, and the panel closes. */
class FlipBackPressedCallback(private val flipX: Boolean, private val flipY: Boolean) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        EventBus.getDefault().post(MirrorSelectedEvent(flipX, flipY, true))
    }
}

/** The mirror panel's cancel button: as back. */
class FlipClickListener(private val flipX: Boolean, private val flipY: Boolean) : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(MirrorSelectedEvent(flipX, flipY, true))
    }
}
