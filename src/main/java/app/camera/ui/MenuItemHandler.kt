package app.camera.ui

import android.os.Bundle
import android.view.MenuItem
import app.ui.UserFollowState
import mirinor.ReportUserDialogFragment

/**
 * kind 0 shows the user detail dialog, 1 the user's comments, and other values the report dialog.
 * (Kinds 0 and 1 wait in MenuItemHandlerParts.kt.)
 */
class MenuItemHandler(
    val owner: HomeFragment2,
    val socialItem: UserFollowState,
    val kind: Int,
) : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val owner = owner
        when (kind) {
            else -> {
                if (owner.isAdded && !owner.isStateSaved) {
                    val user = socialItem.user
                    val dialog = ReportUserDialogFragment()
                    dialog.setArguments(Bundle().apply { putParcelable("user", user) })
                    dialog.show(
                        owner.childFragmentManager,
                        ReportUserDialogFragment::class.java.name,
                    )
                }
            }
        }
        // Every path returns true, so the click is always reported as consumed.
        return true
    }
}
