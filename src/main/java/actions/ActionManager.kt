package actions

import events.LoginRequiredEvent
import org.greenrobot.eventbus.EventBus

/** Actions of the explore screen's buttons. */
object ActionManager {
    /** The signed-out explore screen's sign-in button: asks for the social sign-in. */
    fun requestLogin() = EventBus.getDefault().post(LoginRequiredEvent())
}
