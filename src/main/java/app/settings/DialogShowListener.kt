package app.settings

import androidx.appcompat.app.AlertDialog as AlertDialog2
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.core.content.ContextCompat
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity

/**
 * Dialog show listener that, depending on [kind], tints the dialog buttons or binds the post
 * detail bottom sheet.
 */
class DialogShowListener(
    val target: View.OnCreateContextMenuListener,
    val payload: Any?,
    val kind: Int
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // The kind fixes the types that are expected. For 0, target must be a MainActivity and
        // payload an AlertDialog2. For 1, target must be a PostDetailDialog and payload a Bundle
        // or null. Any other kind needs an AlertDialog target and a Context payload. A mismatch
        // throws ClassCastException.
        when (kind) {
            0 -> {
                val color = ContextCompat.getColor(target as MainActivity, R.color.onboarding_background)
                val dialog = payload as AlertDialog2
                // Safe calls let a missing button pass here, unlike the else branch.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
            }
            else -> {
                (target as AlertDialog).apply {
                    getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ContextCompat.getColor(payload as Context, R.color.onboarding_background)
                    )
                    getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(payload, R.color.onboarding_background)
                    )
                }
            }
        }
    }
}
