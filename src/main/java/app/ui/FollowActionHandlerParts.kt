package app.ui

// Moved aside from FollowActionHandler.invoke until EditProfileDialog builds:

import android.os.Bundle
import analytics.api.AnalyticsRegistry
import shared.UserUpdateListener

//     when (action) {
            else -> {
                // Editing uses parentFragmentManager, which requires an attached fragment.
                if (!fragment.isAdded) return Unit
                val marker = (fragment.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")
                marker?.accept(null, "social_profile_edit_button_click")
                val user = currentUser
                val args = Bundle()
                args.putParcelable("user", user)
                val dialogFragment = EditProfileDialog()
                dialogFragment.arguments = args
                // The listener receives the host fragment and profileUser so the profile can be
                // updated after an edit.
                dialogFragment.profileUpdateListener = UserUpdateListener(23, fragment, profileUser)
                dialogFragment.show(fragment.parentFragmentManager, EditProfileDialog::class.java.name)
                return Unit
            }
//     }
