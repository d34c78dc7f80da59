/*
 * Lists the comments written by one user in a full-screen dialog whose isLightTheme returns false.
 * The user id comes from the arguments. When the id is present, a progress bar shows while a
 * Firestore query on comments runs asynchronously. Its completion listener then either fills a
 * CommentsAdapter or hides the bar and shows an error toast.
 */
package mirinor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.Analytics
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import app.social.feed.CommentsAdapter
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.PostComment
import ee.FullscreenDialogFragment
import listeners.ActionClickListener
import databinding.UserCommentsBinding

class UserCommentsFragment : FullscreenDialogFragment() {

    override fun isLightTheme(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val binding = UserCommentsBinding.inflate(inflater, container)
        binding.toolbar.setNavigationOnClickListener(ActionClickListener(this, 17))
        binding.toolbar.title = getString(R.string.label_user_comments)
        val context: Context = binding.root.context
        binding.recyclerView.layoutManager = LinearLayoutManager(binding.root.context)
        val userId = arguments?.getString(USER_ID)
        // A null, empty or whitespace-only id skips the query and shows the missing-account toast
        // instead.
        if (!userId.isNullOrBlank()) {
            binding.contentLoadingProgressBar.visibility = View.VISIBLE
            // The query matches commentUserId exactly and sorts by timestamp, newest first.
            // Source.DEFAULT reads from the server and falls back to the cache when the server
            // cannot be reached.
            Analytics.comments().whereEqualTo("commentUserId",
                userId).orderBy("timestamp", Query.Direction.DESCENDING).get(Source.DEFAULT).addOnCompleteListener {
                if (it.isSuccessful) {
                    val snapshot = it.result
                    val commentsAdapter = CommentsAdapter(binding.root.context)
                    // Each document is mapped to a PostComment, and a null snapshot submits null.
                    commentsAdapter.submitList(snapshot?.toObjects(PostComment::class.java))
                    binding.recyclerView.adapter = commentsAdapter
                    binding.contentLoadingProgressBar.visibility = View.GONE
                } else {
                    binding.contentLoadingProgressBar.visibility = View.GONE
                    Toast.makeText(context.applicationContext, R.string.error_loading_comments,
                        Toast.LENGTH_LONG).show()
                }
            }
        } else {
            Toast.makeText(context.applicationContext, R.string.error_missing_account_id,
                Toast.LENGTH_LONG).show()
        }
        return binding.root
    }

    companion object {
        /**
         * Callers must use this argument key when passing the user id.
         */
        private const val USER_ID = "userId"
    }
}
