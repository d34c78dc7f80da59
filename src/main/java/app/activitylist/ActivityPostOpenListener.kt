/*
 * Handles the finished Firestore read of a tapped post. It logs the read, clears the dimming
 * overlay and then branches on the outcome. It shows the post in a detail dialog, refuses a
 * shadowed post to anyone who is not a super user, or drops the stale activity entry when the post
 * is gone. A failed read shows the generic loading error. Each dialog is built only while the
 * fragment still has a context.
 */
package app.activitylist

import android.app.AlertDialog
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import events.ActivityItemEvent
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import app.social.feed.PostDetailFragment
import app.social.feed.PostFragmentFactory
import app.data.Analytics

/**
 * position is forwarded unchanged to PostFragmentFactory.newInstanceAtList.
 */
class ActivityPostOpenListener(private val fragment: ActivityListFragment, private val item: ActivityItemEvent, private val position: Int) : OnCompleteListener<DocumentSnapshot> {
    override fun onComplete(task: Task<DocumentSnapshot>) {
        // Logs one read for every outcome, as long as the fragment still has a context.
        fragment.context?.let { Analytics.logEvent(it, "social_db_read_activity_list_element_tap", Source.DEFAULT, 1) }
        // Cleared before branching, so the dim set by openActivityPost goes away on every outcome.
        fragment.view?.foreground = null

        if (task.isSuccessful) {
            // A null result counts as a missing post and takes the removal branch.
            if (task.result?.exists() == true) {
                // If the snapshot does not map to a SocialPost, nothing is shown.
                task.result?.toObject(SocialPost::class.java)?.let { post ->
                    if (post.shadowUntil == 0L || post.shadowUntil >= System.currentTimeMillis()) {
                        // A shadowed post (shadowUntil 0, or a time not yet past) opens only for a
                        // super user. Everyone else gets the generic loading error.
                        val user = fragment.userManagerRepository.currentUser
                        // No current user counts the same as a user who is not super.
                        if (user == null || !user.user.superUser) {
                            fragment.context?.let { AlertDialog.Builder(it).setMessage(R.string.dialog_loading_error_text).setPositiveButton(android.R.string.ok, null).show() }
                            return
                        }
                    }
                    // Showing a dialog after state is saved throws IllegalStateException, so in
                    // that case the post is simply not shown.
                    if (fragment.isAdded && !fragment.isStateSaved) {
                        PostFragmentFactory.newInstanceAtList(post, position).show(fragment.parentFragmentManager, PostDetailFragment::class.java.name)
                    }
                }
            } else {
                // The post no longer exists: drop the stale activity entry.
                if (item.adapterPosition >= 0) {
                    fragment.feedAdapter?.notifyItemRemoved(item.adapterPosition)
                    val activityDoc = item.activityItem
                    // A blank id skips the delete, and the delete's result is not observed.
                    if (!activityDoc.id.isBlank()) FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).collection("ws_activities").document(activityDoc.id).delete()
                }
                fragment.context?.let { AppCompatAlertDialog.Builder(it).setMessage(R.string.social_post_removed).setPositiveButton(android.R.string.ok, null).show() }
            }
        } else {
            // A failed read shows the same generic error as a refused shadowed post.
            fragment.context?.let { AlertDialog.Builder(it).setMessage(R.string.dialog_loading_error_text).setPositiveButton(android.R.string.ok, null).show() }
        }
    }
}
