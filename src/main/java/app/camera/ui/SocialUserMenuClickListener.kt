/*
 * Handles menu clicks about a social user for HomeFragment2; which public constructor was used
 * decides the action. Kind 0 asks for confirmation in an alert dialog whose OK button runs a
 * DialogClickListener with the same user, follow state and fragment. Kind 1 removes the follow
 * state's user id from hiddenUsersIds on the shown user's document.
 */
package app.camera.ui

import android.app.AlertDialog
import android.view.MenuItem
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import app.data.Analytics
import app.ui.UserFollowState
import com.google.firebase.firestore.FieldValue

class SocialUserMenuClickListener private constructor(
    kind: Int,
    fragment: HomeFragment2,
    user: SocialUser,
    followState: UserFollowState,
) : MenuItem.OnMenuItemClickListener {
    val kind = kind
    val fragment = fragment
    val user = user
    val followState = followState

    /**
     * Only the parameter order separates the two public constructors: user first gives kind 1, and
     * fragment first gives kind 0.
     */
    constructor(user: SocialUser, followState: UserFollowState, fragment: HomeFragment2) :
        this(1, fragment, user, followState)

    constructor(fragment: HomeFragment2, user: SocialUser, followState: UserFollowState) :
        this(0, fragment, user, followState)

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            0 -> {
                // Cancel passes a null listener, so it only dismisses the dialog.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.social_post_delete_title)
                    .setMessage(2131951947)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(
                        android.R.string.ok,
                        DialogClickListener(user, followState, fragment),
                    )
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                // Both branches return true, marking the click as consumed.
                return true
            }
            else -> {
                // Writes to hiddenUsersIds on the user's document. followState.user must not be
                // null here, or the !! throws. TaskCompleteListener kind 2 handles the result.
                Analytics
                    .users()
                    .document(user.id)
                    .update(
                        "hiddenUsersIds",
                        FieldValue.arrayRemove(followState.user!!.id),
                    )
                    .addOnCompleteListener(
                        TaskCompleteListener(fragment, 2),
                    )
                return true
            }
        }
    }
}
