/*
 * Handles a menu click for the user in socialItem, with the action chosen by kind. Kind 0 shows a
 * SocialDetailDialog, kind 1 opens UserCommentsFragment with the user's id under "userId", and any
 * other kind opens ReportUserDialogFragment with the user parcelled under "user". Every path
 * returns true, so the click always counts as consumed.
 */
package app.camera.ui

import android.os.Bundle
import android.view.MenuItem
import app.dispatch2.HiltContextWrapper
import app.ui.SocialDetailDialog
import app.ui.UserFollowState
import mirinor.ReportUserDialogFragment
import mirinor.UserCommentsFragment

class MenuItemHandler(
    val owner: HomeFragment2,
    val socialItem: UserFollowState,
    val kind: Int,
) : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            0 -> {
                val context = owner.context ?: return true
                SocialDetailDialog(context as HiltContextWrapper, socialItem.user).show()
                return true
            }
            1 -> {
                // Dialogs are shown only while the owner is attached and its state is not yet
                // saved. Showing one after state is saved would throw IllegalStateException, so
                // the click is dropped instead.
                if (owner.isAdded && !owner.isStateSaved) {
                    val userId = socialItem.user.id
                    val dialog = UserCommentsFragment()
                    dialog.setArguments(Bundle().apply { putString("userId", userId) })
                    dialog.show(
                        owner.childFragmentManager,
                        UserCommentsFragment::class.java.name,
                    )
                }
            }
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
        return true
    }
}
