/*
 * Shows a toolbar whose view is inflated in onCreateView and held in an AppleSignInHelper binding.
 * onActivityCreated fills it with the social toolbar menu, and onDestroyView clears it.
 */
package app.camera.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import backstack.BackStackFragment
import bindings.AppleSignInHelper
import mobi.cylerix.photoweather.R
import androidx.viewbinding.ViewBindings

class ToolbarFragment : BackStackFragment() {

    private var binding: AppleSignInHelper? = null

    /**
     * Runs after onCreateView has set the binding; the safe calls make it a no-op if the binding
     * is null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding?.toolbar?.inflateMenu(R.menu.social_toolbar_menu)
        // Its one item ends the edit mode that opened the toolbar.
        binding?.toolbar?.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_search) {
                parentFragmentManager.popBackStack()
                // Returning true marks the click as handled; other item ids return false.
                true
            } else false
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_toolbar, container, false)

        val toolbarView =
            ViewBindings.findChildViewById<Toolbar>(root, R.id.toolbar)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.toolbar))
        val layout = root as LinearLayout
        val binding = AppleSignInHelper(
            layout, toolbarView
        )

        this.binding = binding

        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment, which can outlive its view, holds no destroyed views.
        binding = null
    }

    companion object
}
