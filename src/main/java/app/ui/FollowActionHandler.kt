/*
 * Reacts to a click on one of a social profile's buttons, choosing its behaviour by the action
 * code fixed at construction. Codes 0 and 1 start a Firestore transaction on the app named
 * "social", mirror the change in the two users' in-memory id lists, rebind the profile and, when a
 * context exists, log an event and show a toast. Any other code opens the profile edit dialog for
 * the current user.
 */
package app.ui

import android.os.Bundle
import shared.UserUpdateListener
import android.view.View
import android.widget.Toast
import analytics.api.AnalyticsRegistry
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source as EventCategory
import com.google.firebase.FirebaseApp
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import app.data.Analytics

/** Handles the unfollow (0), follow (1) and edit profile (2) buttons of a social profile */
class FollowActionHandler(
        val currentUser: SocialUser,
        val profileUser: SocialUser,
        val fragment: ActivityHost,
        val action: Int
) : Function1<Any?, Any?> {

    /**
     * Secondary constructor with the host first; it always selects action 2, which lands in the
     * edit-profile branch.
     */
    constructor(
            fragment: ActivityHost,
            currentUser: SocialUser,
            profileUser: SocialUser,
    ) : this(currentUser, profileUser, fragment, 2)

    override fun invoke(p1: Any?): Any? {
        // The argument must be a View, or the cast throws ClassCastException before any branch
        // runs.
        val view = p1 as View
        when (action) {
            0 -> {
                val timestamp = System.currentTimeMillis()
                // The Task returned by runTransaction is not kept, so the list edits and rebinding
                // below happen at once, without waiting for the write to finish or succeed.
                FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).runTransaction(
                        FollowEditTransform(currentUser, timestamp, profileUser, 1)
                )
                currentUser.followingIds.remove(profileUser.id)
                profileUser.followersIds.remove(currentUser.id)
                fragment.bindUser(profileUser)
                val context = fragment.context
                // With no context the analytics event and toast are skipped, while the id lists
                // and the binding above have already changed.
                if (context != null) {
                    Analytics.logEvent(context, "social_db_write_follow_new", EventCategory.DEFAULT, 2)
                    Toast.makeText(context, R.string.component_follow_removed_success, Toast.LENGTH_SHORT).show()
                }
                return Unit
            }
            1 -> {
                val timestamp = System.currentTimeMillis()
                FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).runTransaction(
                        FollowEditTransform(currentUser, timestamp, profileUser, 0)
                )
                currentUser.followingIds.add(profileUser.id)
                profileUser.followersIds.add(currentUser.id)
                fragment.bindUser(profileUser)
                val context = fragment.context
                if (context != null) {
                    Analytics.logEvent(context, "social_db_write_follow_new", EventCategory.DEFAULT, 2)
                    Toast.makeText(context, R.string.component_follow_added_success, Toast.LENGTH_SHORT).show()
                }
                return Unit
            }
            else -> {
                // Returns early unless the host reports being added, before parentFragmentManager
                // is used to show the dialog.
                if (!fragment.isAdded) return Unit
                // Throws if analyticsCenter is not an AnalyticsRegistry; getAnalytics may yield
                // null, and then no click is recorded.
                val marker = (fragment.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")
                marker?.accept(null, "social_profile_edit_button_click")
                val args = Bundle()
                args.putParcelable("user", currentUser)
                val dialogFragment = EditProfileDialog()
                dialogFragment.arguments = args
                // The listener is built from the host and the profile user, while the dialog's
                // arguments carry the current user.
                dialogFragment.profileUpdateListener = UserUpdateListener(23, fragment, profileUser)
                dialogFragment.show(fragment.parentFragmentManager, EditProfileDialog::class.java.name)
                return Unit
            }
        }
    }
}
