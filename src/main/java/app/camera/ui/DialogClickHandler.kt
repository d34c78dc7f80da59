/*
 * Handles clicks for an ActionDialogFragment. Kind 0 dismisses the dialog and allows state loss.
 * Kind 1 uses the primary action's link and any other kind uses the secondary action's link: each
 * posts an OpenLinkEvent, notifies the dialog, then dismisses it.
 */
package app.camera.ui

import android.view.View
import events.OpenLinkEvent
import org.greenrobot.eventbus.EventBus

class DialogClickHandler(
    val dialog: ActionDialogFragment,
    val kind: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (kind) {
            0 -> dialog.dismissAllowingStateLoss()
            1 -> {
                val link = dialog.primaryAction?.link
                if (link != null) {
                    EventBus.getDefault().post(OpenLinkEvent(link))
                    dialog.onLinkOpened()
                }
                // The dialog is dismissed even when the action has no link, so the tap always
                // closes it.
                dialog.dismiss()
            }
            else -> {
                val link = dialog.secondaryAction?.link
                if (link != null) {
                    EventBus.getDefault().post(OpenLinkEvent(link))
                    dialog.onLinkOpened()
                }
                dialog.dismiss()
            }
        }
    }
}
