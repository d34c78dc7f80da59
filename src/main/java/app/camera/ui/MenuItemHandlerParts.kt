package app.camera.ui

// Moved aside from MenuItemHandler.kt: kind 0 (the super user's detail view of a user, SocialDetailDialog), whose screen is
// not built yet. This file stays out of the build
// (build/left-out.txt); the branch goes back into onMenuItemClick once it builds.

import app.dispatch2.HiltContextWrapper
import app.ui.SocialDetailDialog

            0 -> {
                // Without a context the click is still consumed; the context must be a
                // HiltContextWrapper or the cast throws.
                val context = owner.context ?: return true
                SocialDetailDialog(context as HiltContextWrapper, socialItem.user).show()
                return true
            }
