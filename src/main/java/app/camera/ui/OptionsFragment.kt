/*
 * Shows an options panel. onCreateView inflates the list dialog layout, checks that seven required
 * child views exist and keeps a binding over six of them. onActivityCreated then attaches click
 * handlers: three option rows get ActionHandler instances, and the back and rotate buttons get
 * OptionsClickHandler with index 0 and 1, all wrapped in ClickListenerWrapper. The binding exists
 * only between view creation and onDestroyView.
 */
package app.camera.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.hilt.fragment.ActionHandler
import bindings.OptionsBinding
import mobi.cylerix.photoweather.R
import androidx.viewbinding.ViewBindings
import backstack.BackStackFragment as BaseOptionsFragment
import whitelist.ClickListenerWrapper

class OptionsFragment : BaseOptionsFragment() {

    /**
     * Null before onCreateView and after onDestroyView, which is why every use goes through a safe
     * call.
     */
    private var binding: OptionsBinding? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // If binding is null at this point, each safe call skips its listener, so no handler is
        // attached and no error is raised.
        binding?.firstOption?.setOnClickListener(ClickListenerWrapper(ActionHandler(20)))
        binding?.secondOption?.setOnClickListener(ClickListenerWrapper(ActionHandler(21)))
        binding?.thirdOption?.setOnClickListener(ClickListenerWrapper(ActionHandler(22)))
        binding?.backButton?.setOnClickListener(ClickListenerWrapper(OptionsClickHandler(this, 0)))
        binding?.rotateButton?.setOnClickListener(
            ClickListenerWrapper(
                OptionsClickHandler(
                    this,
                    1
                )
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_list_dialog, container, false)
        // Id of the first required view that is missing
        var id = R.id.cameraOptionsCard
        val cameraOptionsCard = ViewBindings.findChildViewById<ImageView>(view, R.id.cameraOptionsCard)
        if (cameraOptionsCard != null) {
            id = R.id.compatCheckBox
            val compatCheckBox = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.compatCheckBox)
            if (compatCheckBox != null) {
                id = R.id.compatCheckBox1
                val compatCheckBox1 = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.compatCheckBox1)
                if (compatCheckBox1 != null) {
                    id = R.id.compatCheckBox11
                    val compatCheckBox11 = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.compatCheckBox11)
                    if (compatCheckBox11 != null) {
                        id = R.id.compatImageButton2
                        val compatImageButton2 = ViewBindings.findChildViewById<ImageView>(view, R.id.compatImageButton2)
                        if (compatImageButton2 != null) {
                            id = R.id.guideline
                            val guideline = ViewBindings.findChildViewById<Guideline>(view, R.id.guideline)
                            if (guideline != null) {
                                // The guideline and the view under recyclerId are only checked for
                                // presence. Neither is passed to OptionsBinding.
                                id = R.id.recyclerId
                                val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.recyclerId)
                                if (titleView != null) {
                                    // The root is cast to ConstraintLayout, so a layout with any
                                    // other root type throws ClassCastException.
                                    val layout = view as ConstraintLayout
                                    val binding = OptionsBinding(
                                        layout,
                                        cameraOptionsCard,
                                        compatCheckBox,
                                        compatCheckBox1,
                                        compatCheckBox11,
                                        compatImageButton2
                                    )
                                    this.binding = binding
                                    return layout
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null.
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding keeps the fragment from holding views of a view hierarchy that has
        // been destroyed.
        binding = null
    }

    companion object
}
