/*
 * Callback used by the posts screen, where kind selects one of three actions on the received
 * value. Kind 0 opens the profile of a user read from a Firestore snapshot. Kind 1 shows the
 * comment dialog for a post. Any other kind shows the report-user dialog for a snapshot's user.
 * Each path acts only while the fragment is still added.
 */
package app.social.feed

import android.os.Bundle
import mirinor.ReportUserDialogFragment
import com.google.firebase.firestore.DocumentSnapshot
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser

internal class SocialActionHandler(private val fragment: PostsFragment, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // The cast is unchecked, so callers must pass a DocumentSnapshot for kind 0 and
                // for the report kind.
                val snapshot = value as DocumentSnapshot
                if (snapshot.exists() && fragment.isAdded) {
                    val user = snapshot.toObject(SocialUser::class.java)
                    if (user != null && fragment.context != null) {
                        fragment.navigation.openProfile(user, fragment.userManagerRepository.currentUser, true, fragment.dataViewModel.value.launchScreen)
                    }
                }
            }
            1 -> {
                val post = value as SocialPost?
                if (post != null && fragment.isAdded && !fragment.isStateSaved) {
                    // Dialogs are shown only while the state is not yet saved, because a fragment
                    // transaction committed after onSaveInstanceState throws.
                    val dialogArguments = Bundle()
                    dialogArguments.putInt("request_code", 3254)
                    dialogArguments.putParcelable(CommentDialogFragment.PARAMETER_POST, post)
                    val dialogFragment = CommentDialogFragment()
                    dialogFragment.setArguments(dialogArguments)
                    dialogFragment.show(fragment.parentFragmentManager, CommentDialogFragment::class.java.name)
                }
            }
            else -> {
                val user = (value as DocumentSnapshot).toObject(SocialUser::class.java)
                if (fragment.isAdded && !fragment.isStateSaved && user != null) {
                    val dialogFragment = ReportUserDialogFragment()
                    val dialogArguments = Bundle()
                    dialogArguments.putParcelable("user", user)
                    dialogFragment.setArguments(dialogArguments)
                    dialogFragment.show(fragment.parentFragmentManager, ReportUserDialogFragment::class.java.name)
                }
            }
        }
    }
}
