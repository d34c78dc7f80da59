/*
 * Toggles the first shared flag on each click and posts a MirrorSelectedEvent carrying both flags.
 * The mode only sets their order: mode 0 puts second before first, and any other mode puts first
 * before second.
 */
package app.camera.ui

import android.view.View
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import camera.MirrorSelectedEvent as FlipEvent

class ToggleClickListener : View.OnClickListener {

    /**
     * Held by reference, so flips made here are seen by every listener that shares them.
     */
    private val first: Ref.BooleanRef
    private val second: Ref.BooleanRef
    private val mode: Int

    constructor(first: Ref.BooleanRef,
                second: Ref.BooleanRef,
                mode: Int) {
        this.first = first
        this.second = second
        this.mode = mode
    }

    override fun onClick(v: View?) {
        when (mode) {

            0 -> {
                first.element = !first.element
                EventBus.getDefault().post(
                    FlipEvent(
                        second.element, first.element, false
                    )
                )
            }

            else -> {
                first.element = !first.element
                EventBus.getDefault().post(
                    FlipEvent(
                        first.element, second.element, false
                    )
                )
            }
        }
    }
}
