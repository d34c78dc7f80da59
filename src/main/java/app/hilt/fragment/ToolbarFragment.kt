/*
 * Inflates a layout whose root is a LinearLayout holding a toolbar, and keeps both in a
 * PresenterHolder for as long as the view exists. After the view is created, it reads the Toolbar
 * back from the holder's payload and sets a menu-item click handler on it.
 */
package app.hilt.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar

import backstack.BackStackFragment

import app.dispatch.PresenterHolder

import handlers.MenuClickHandler

import lookup.ViewFinder

import mobi.cylerix.photoweather.R

class ToolbarFragment : BackStackFragment(){

    companion object

    var binding: PresenterHolder? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(2131558623, parent, false)
        // A missing toolbar fails at once, and the message gives the resource name rather than the
        // raw id.
        val materialToolbar = ViewFinder.find(R.id.material_toolbar, rootView) as Toolbar?
        if (materialToolbar == null) {
            val missingId: String =
                rootView.resources.getResourceName(R.id.material_toolbar)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        val layout = rootView as LinearLayout
        binding = PresenterHolder(layout, materialToolbar)
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the holder so the destroyed view hierarchy is not kept alive.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding?.payload as Toolbar?)?.m(2131689485)
        (binding?.payload as Toolbar?)?.setOnMenuItemClickListener(MenuClickHandler(21))
    }
}
