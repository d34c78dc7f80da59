/*
 * Handles an OptionsFragment click picked by index: 0 pops the fragment back stack, and any other
 * value posts a RatioSettings event carrying the fallbackRotation argument, or 0 when it is
 * absent.
 */
package app.camera.ui

import android.view.View
import org.greenrobot.eventbus.EventBus

class OptionsClickHandler(private val fragment: OptionsFragment, private val index: Int) : (Any?) -> Unit {
    override fun invoke(model: Any?) {
        val view = model as View
        when (index) {
            0 -> fragment.fragmentManager?.popBackStack()
            else -> {
                EventBus.getDefault().post(
                    RatioSettings(fragment.arguments?.getFloat("fallbackRotation") ?: 0f, true)
                )
            }
        }
    }
}
