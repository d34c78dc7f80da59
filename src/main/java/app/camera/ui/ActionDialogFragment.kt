/*
 * Shows the premium offer as an alert whose view stacks one button per non-null action, primary
 * above secondary; each click goes to a DialogClickHandler made with this fragment and that
 * action's kind. The actions are plain fields, not arguments, so they must be set before the
 * dialog is built, and a fragment the system recreates starts again from the defaults.
 */
package app.camera.ui

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import mobi.cylerix.photoweather.R
import remoteconfig.BillingConfig

/**
 * The other form of the premium offer: a primary and a secondary action, each opening its link
 * (the product to buy) through DialogClickHandler.
 */
class ActionDialogFragment : DialogFragment() {
    class Action(val label: Int, val link: String?)

    var primaryAction: Action? = Action(R.string.premium_offer_buy, BillingConfig.DEFAULT_PRODUCT)
    var secondaryAction: Action? = null
    var linkOpened = false

    fun onLinkOpened() {
        linkOpened = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val buttons = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // Kind 1 marks the primary action and 2 the secondary; a null action adds no button, so
        // with both null only Cancel is left.
        listOf(primaryAction to 1, secondaryAction to 2).forEach { (action, kind) ->
            if (action != null) {
                val handler = DialogClickHandler(this, kind)
                buttons.addView(Button(requireContext()).apply { setText(action.label); setOnClickListener { handler(it) } })
            }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.premium_offer_title)
            .setMessage(R.string.premium_offer_message)
            .setView(buttons)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(requestCode: Int): ActionDialogFragment = ActionDialogFragment().apply {
            // Only the request code travels in the arguments, under "request_code".
            arguments = Bundle().apply { putInt("request_code", requestCode) }
        }
    }
}
