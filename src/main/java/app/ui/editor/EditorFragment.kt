/*
 * Shows a horizontal RecyclerView whose ToolListAdapter holds the integers of a resource array
 * followed by the EditorViewModel's pending edits, and wires two buttons to
 * EditorButtonClickListener. Setup follows the fragment lifecycle: onCreateView inflates the
 * binding, onViewCreated configures the RecyclerView and buttons, onActivityCreated fills and
 * attaches the adapter, and onDestroyView drops the view references.
 */
package app.ui.editor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.tools.ToolListAdapter
import backstack.BackStackFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.EditorBinding
import mobi.cylerix.photoweather.viewmodels.EditorViewModel

@AndroidEntryPoint
class EditorFragment : BackStackFragment() {

	private var recyclerView: RecyclerView? = null
	private var adapter: ToolListAdapter? = null

	private var binding: EditorBinding? = null

	override fun onAttach(context: Context) {
		super.onAttach(context)
		backStackHost.onFragmentAttached(tag)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		adapter = ToolListAdapter()

		// preset values from an integer array resource
		val presetItems = resources.getIntArray(2130903042)
		if (presetItems != null) {
			for (entry in presetItems) {
				adapter?.getItems()?.add(entry)
			}
			adapter?.notifyDataSetChanged()
		}

		// Scoped to the activity, so this fragment shares one EditorViewModel with the activity's
		// other fragments.
		val editorViewModel = ViewModelProvider(requireActivity()).get(EditorViewModel::class.java)

		editorViewModel.getPendingEdits().let{
			if(it != null){
				adapter?.getItems()?.addAll(it)
				adapter?.notifyDataSetChanged()
			}
		}

		// recyclerView is already set here because onViewCreated runs before onActivityCreated;
		// the safe call skips attaching if no view exists.
		recyclerView?.adapter = adapter
		popBackStackRunnable = PopBackStackRunnable(this)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		recyclerView = binding!!.recyclerView
		val layoutManager: LinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		recyclerView!!.setLayoutManager(layoutManager)
		recyclerView!!.setHasFixedSize(true) // performance improvement

		binding?.let {
			// secondButton is given 0 and firstButton is given 1.
			it.secondButton.setOnClickListener(EditorButtonClickListener(this, 0))
			it.firstButton.setOnClickListener(EditorButtonClickListener(this, 1))
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
								   savedInstanceState: Bundle?): View {
		binding = EditorBinding.inflate(inflater, container, false)
		return binding!!.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Cleared because the fragment can outlive its view, and keeping these references would
		// hold on to the destroyed view hierarchy.
		binding = null
		recyclerView = null
	}
}
