/*
 * Binds a view using one of three Lottie sequences chosen by kind. Only a LottieAnimationView is
 * touched, and only then is stateHolder.element set to true; any other view leaves the flag
 * unchanged.
 */
package app.camera.ui

import android.view.View
import animation.UserAction
import com.airbnb.lottie.LottieAnimationView
import kotlin.jvm.internal.Ref
import views.ViewBinder

class LottieAnimationListener(
    val stateHolder: Ref.BooleanRef,
    val kind: Int,
) : ViewBinder {

    override fun bind(view: View) {
        val stateHolder = stateHolder
        when (kind) {
            0 -> if (view is LottieAnimationView) {
                view.k = false
                view.g.i()
                stateHolder.element = true
            }
            // Same as kind 0, except the repeat count is set to 0 first. The else branch sets it
            // to -1, the value ValueAnimator uses for infinite repetition.
            1 -> if (view is LottieAnimationView) {
                view.setRepeatCount(0)
                view.k = false
                view.g.i()
                stateHolder.element = true
            }
            else -> if (view is LottieAnimationView) {
                view.setRepeatCount(-1)
                view.m.add(UserAction.PLAY_OPTION)
                view.g.j()
                stateHolder.element = true
            }
        }
    }
}
