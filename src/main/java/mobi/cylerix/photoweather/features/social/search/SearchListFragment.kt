/*
 * Shows search results in a RecyclerView. The view binding lives from onCreateView to
 * onDestroyView. onActivityCreated installs a vertical layout manager that hides the progress
 * indicator once rows are laid out. onStart and onStop pair EventBus registration with adapter
 * listening, in reverse order. adapter is public and nullable, so rows load only if something
 * assigns it before onStart.
 */
package mobi.cylerix.photoweather.features.social.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import bus.EventBusHelper
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import events.SearchEvent
import javax.inject.Inject
import mobi.cylerix.photoweather.repository.UserManagerRepository
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.weathershotapp.databinding.FragmentSearchBinding
import org.greenrobot.eventbus.Subscribe
import session.SessionHelper

class SearchListFragment: BaseFragment() {
    companion object

    var sessionHelper: SessionHelper? = null

    private var binding: FragmentSearchBinding? = null

    @Inject
    lateinit var userManagerRepository: UserManagerRepository

    var adapter: FirestoreRecyclerAdapter<*, *>? = null

    /**
     * Scoped to the host activity, so other fragments of that activity get the same DataViewModel.
     */
    private val viewModel: DataViewModel by activityViewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context = requireContext()

        var layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            // Runs on every layout pass, including one with zero items, so the spinner goes away
            // even for an empty result.
            override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                super.onLayoutChildren(recycler, state)

                // Null-safe because a layout pass can still run after onDestroyView has cleared
                // binding.
                binding?.progressCircular?.visibility = View.GONE
            }
        }

        // onActivityCreated comes after onCreateView, so binding is set here.
        binding?.resultList?.layoutManager = layoutManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSearchBinding.inflate(inflater, container, false)
        // binding was assigned on the line above, so !! cannot fail here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding stops the fragment from holding the old view tree after it is
        // destroyed.
        binding = null
    }

    override fun onStart() {
        super.onStart()

        EventBusHelper.register(this)

        adapter?.startListening()
    }

    override fun onStop() {
        // Stops Firestore updates before unregistering, mirroring onStart.
        adapter?.stopListening()

        EventBusHelper.unregister(this)
        super.onStop()
    }

    /**
     * SearchEvent posts reach this method only between onStart and onStop.
     */
    @Subscribe
    fun onEvent(event: SearchEvent) {
    }
}
