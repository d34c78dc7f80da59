/*
 * Receives Firestore snapshot updates for a post's comments and passes each successful snapshot,
 * converted to PostComment objects, to the fragment's comment adapter.
 */
package app.comments

import app.social.feed.PostDetailFragment
import android.util.Log
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import mobi.cylerix.photoweather.features.social.model.PostComment

/** The comments of a post as they change (kind 1): the detail's comment list shows them. */
internal class SnapshotCallback(private val fragment: PostDetailFragment, private val kind: Int) : EventListener<QuerySnapshot> {
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        // On error the failure is logged with the kind and the list keeps its last contents.
        if (error != null) {
            Log.w("SnapshotCallback", "Comments listener failed (kind $kind)", error)
            return
        }
        val comments = value?.toObjects(PostComment::class.java) ?: return
        fragment.commentAdapter.submitList(comments)
    }
}
