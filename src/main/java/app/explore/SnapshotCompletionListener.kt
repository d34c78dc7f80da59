/*
 * Handles the completion of a Firestore task for the explore screen and fills its result list. For
 * kind 0 it maps a document to a CategorySnapshot and installs a new CategoryAdapter. For any
 * other kind it maps each document of a query to a SocialUser and installs a SocialFeedAdapter
 * wired to the fragment's feed click listener. Both paths go through the fragment's binding and
 * setLayoutManagerDelayed and store the new adapter on the fragment.
 */
package app.explore

import app.dispatch2.HiltContextWrapper
import app.social.ui.SocialFeedAdapter
import mobi.cylerix.photoweather.features.social.model.CategorySnapshot
import mobi.cylerix.photoweather.features.social.model.SocialUser

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

import java.util.ArrayList

// Kind 0 shows a loaded category snapshot; any other kind shows the users of a query result.
class SnapshotCompletionListener(
    private val fragment: ExploreFragment,
    private val kind: Int
) : OnCompleteListener<Any> {

    /**
     * Each path checks the fragment's view, context or binding and does nothing when one is gone,
     * since the task may finish after the screen is torn down.
     */
    override fun onComplete(task: Task<Any>) {
        val out = fragment
        if (kind == 0) {
            if (out.view != null) {
                if (task.isSuccessful) {
                    try {
                        // A null result, or a document that does not map to CategorySnapshot,
                        // leaves the list unchanged and shows no error.
                        val docSnapshot = task.result as DocumentSnapshot?
                        if (docSnapshot != null) {
                            val categorySnapshot =
                                docSnapshot.toObject(CategorySnapshot::class.java)
                            if (categorySnapshot != null) {
                                val ctx = out.context
                                if (ctx != null) {
                                    val binding = out.binding
                                    if (binding != null) {
                                        val resultList: RecyclerView = binding.resultList
                                        // The fragment's settings, location manager and geocoder
                                        // fill the adapter's untyped fields.
                                        val adapter = CategoryAdapter(
                                            ctx as HiltContextWrapper, categorySnapshot,
                                            out.settings,
                                            out.myLocationManager,
                                            out.geocoder
                                        )
                                        out.categoryAdapter = adapter
                                        out.setLayoutManagerDelayed(resultList, adapter)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // When a context exists, any exception from mapping or building is
                        // replaced by one carrying the string with this id; otherwise the original
                        // exception is shown.
                        val fb = out.context?.getString(2131952014)
                        out.showError(fb?.let { Exception(it) } ?: e)
                    }
                } else {
                    // A failed task shows its own exception.
                    out.showError(task.exception)
                }
            }
        } else {
            if (task.isSuccessful) {
                val result = task.result as QuerySnapshot?
                if (result == null || !result.isEmpty) {
                    val result2 = task.result as QuerySnapshot?
                    val results: List<SocialUser> =
                        if (result2 != null) {
                            val documents = result2.documents
                            val out2 = ArrayList<SocialUser>()
                            for (doc in documents) {
                                val socialUser = doc.toObject(SocialUser::class.java)
                                // Documents that map to null are dropped.
                                if (socialUser != null) out2.add(socialUser)
                            }
                            out2
                        } else emptyList()
                    val binding = out.binding
                    if (binding != null) {
                        binding.progressBar.visibility = View.GONE
                        binding.emptyText.visibility = View.GONE
                        val ctx = binding.rootLayout.context
                        val adapter = SocialFeedAdapter(ctx, results)
                        adapter.listener = out.feedClickListener
                        val resultList: RecyclerView = binding.resultList
                        out.setLayoutManagerDelayed(resultList, adapter)
                        out.feedAdapter = adapter
                    }
                    // Returning here keeps the empty-state steps below from running after a feed
                    // has been shown.
                    return
                }
            }
            // Reached on a failed task or an empty query: the spinner is hidden and the empty text
            // is shown with a fixed string id.
            val binding = out.binding
            if (binding != null) {
                binding.progressBar.visibility = View.GONE
            }
            val binding2 = out.binding
            if (binding2 != null) binding2.emptyText.visibility = View.VISIBLE
            val binding3 = out.binding
            if (binding3 != null) binding3.emptyText.setText(2131952816)
        }
    }
}
