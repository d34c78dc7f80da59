/*
 * Shows a list of followers or of followed accounts in a full-screen, light-themed dialog; the
 * mode and the user id travel in the arguments bundle that newInstance builds. onCreateView sets
 * the title and a linear list layout, shows the progress bar, and then runs the query. It passes
 * the completed query task, together with the binding, to TaskCallback. If no user id was given,
 * the dialog dismisses itself and runs no query.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.callbacks2.SocialActionDispatcher
import app.data.Analytics
import ee.FullscreenDialogFragment
import databinding.FollowListBinding
import com.google.firebase.firestore.Source as EventCategory
import app.tasks2.TaskCallback
import app.ui.fragments.ClickHandler
import java.util.Locale
import mobi.cylerix.photoweather.R

class FollowListFragment : FullscreenDialogFragment() {

    companion object {
        const val MODE_FOLLOWER = 1
        const val ARG_MODE = "mode"
        const val ARG_USER_ID = "userId"

        /**
         * Any mode other than MODE_FOLLOWER, including the 0 that getInt returns when the key is
         * missing, selects the following list.
         */
        fun newInstance(mode: Int, userId: String) = FollowListFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_MODE, mode)
                putString(ARG_USER_ID, userId)
            }
        }
    }

    lateinit var dataSource: SocialActionDispatcher

    override fun isLightTheme() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FollowListBinding.inflate(inflater, container)
        val root = binding.root
        binding.toolbar.setNavigationOnClickListener(ClickHandler(this, 15))
        arguments?.let { args ->
            val mode = args.getInt(ARG_MODE)
            val userId = args.getString(ARG_USER_ID)
            binding.toolbar.title =
                getString(if (mode == MODE_FOLLOWER) R.string.followers else R.string.following).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                }
            val context = root.context
            val layoutManager = LinearLayoutManager(context)
            binding.recyclerView.layoutManager = layoutManager
            val query = if (userId != null) {
                if (mode == MODE_FOLLOWER) {
                    Analytics.queryFollowers(listOf(userId, "WS_ADMIN_USER"))
                } else {
                    Analytics.queryFollowing(userId, "followingIds")
                }
            } else {
                // return@let leaves only the let block: dismiss is requested and onCreateView
                // still returns root.
                dismiss()
                return@let
            }
            binding.progressBar.visibility = View.VISIBLE
            // Source.DEFAULT, imported under the alias EventCategory, lets Firestore read from the
            // server and fall back to its cache.
            query.get(EventCategory.DEFAULT).addOnCompleteListener(TaskCallback(4, binding, this))
        }
        return root
    }
}
