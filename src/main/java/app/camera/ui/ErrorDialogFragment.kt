package app.camera.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import billing.ActionItem
import events.OpenLinkEvent
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus

/**
 * The premium offer that a free user sees on a premium feature. Buying posts OpenLinkEvent with the
 * offered product (null: the default product), which the host activity turns into a purchase.
 */
class ErrorDialogFragment : DialogFragment() {
    var productWhenChecked: ActionItem? = null
    var productWhenUnchecked: ActionItem? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.premium_offer_title)
            .setMessage(R.string.premium_offer_message)
            .setNegativeButton(android.R.string.cancel, null)
        // The detailed form carries no showGoVipText and always offers the purchase.
        if (requireArguments().getBoolean("showGoVipText", true)) {
            builder.setPositiveButton(R.string.premium_offer_buy) { _, _ ->
                EventBus.getDefault().post(OpenLinkEvent(productWhenUnchecked?.productId))
            }
        }
        return builder.create()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(requestCode: Int, showGoVipText: Boolean = true): ErrorDialogFragment =
            DialogFactory.createShort(requestCode, showGoVipText)
    }
}
