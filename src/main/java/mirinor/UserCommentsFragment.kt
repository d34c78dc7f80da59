package mirinor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.Analytics
import app.analytics.EventCategory
import ee.FullscreenDialogFragment
import app.listeners.ActionClickListener
import app.shared.FragmentPlacesBinding

class UserCommentsFragment : FullscreenDialogFragment() {

    override fun isLightTheme(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val binding = FragmentPlacesBinding.inflate(inflater, container)
        binding.toolbar.setNavigationOnClickListener(ActionClickListener(this, 17))
        binding.toolbar.title = getString(R.string.label_user_comments)
        // The toasts use this view's context instead of requireContext(), which throws if the
        // fragment is detached when the callback fires.
        val context: Context = binding.root.context
        binding.recyclerView.layoutManager = LinearLayoutManager(binding.root.context)
        // A missing or blank id skips the request and shows only a toast, leaving the list without
        // an adapter.
        val userId = arguments?.getString(USER_ID)
        if (!userId.isNullOrBlank()) {
            // The spinner shows before the request and is hidden on success and on failure.
            binding.contentLoadingProgressBar.visibility = View.VISIBLE
            Analytics.getInstance().loadHistoryByUserId(userId,
                "commentUserId").setMode(2).setEventCategory(EventCategory.DEFAULT).addOnCompleteListener {
                if (it.isSuccessful) {
                    val database = it.result
                    // The adapter is attached only on success; on failure the list stays empty.
                    val chatAdapter = ChatAdapter(database, ChatAdapter.COMMENTS,
                        binding.root.context.resources.displayMetrics.density)
                    binding.recyclerView.adapter = chatAdapter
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
        private const val USER_ID = "userId"
    }
}
