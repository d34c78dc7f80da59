package app.camera.ui

// Moved aside from MenuItemHandler.kt: kinds 0 (the super user's detail view of a user, SocialDetailDialog) and 1 (the
// user's comments, UserCommentsFragment), whose screens are not built yet. This file stays out of the build
// (build/left-out.txt); the branches go back into onMenuItemClick once those build.

import app.dispatch2.HiltContextWrapper
import app.ui.SocialDetailDialog
import mirinor.UserCommentsFragment

            0 -> {
                // Without a context the click is still consumed; the context must be a
                // HiltContextWrapper or the cast throws.
                val context = owner.context ?: return true
                SocialDetailDialog(context as HiltContextWrapper, socialItem.user).show()
                return true
            }
            1 -> {
                // Dialogs are skipped when the fragment is detached or its state is saved, since
                // show would throw then.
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
