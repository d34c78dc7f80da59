/*
 * Inflates the flip-card layout and wires its four views. The two text toggles share two boolean
 * refs seeded from the flippedXOnStart and flippedYOnStart arguments, and they post flip events
 * through ToggleClickListener. Only the start values go to the reflect button and to a back-press
 * callback tied to the view lifecycle.
 */
package app.camera.ui

import listeners.ActionClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import backstack.BackStackFragment
import kotlin.jvm.internal.Ref
import mobi.cylerix.photoweather.R
import androidx.viewbinding.ViewBindings

class FlipCardFragment : BackStackFragment() {

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(
            R.layout.fragment_flip_card, container, false
        )

        // Each required view is looked up by id, and a missing one throws a NullPointerException
        // that names its resource.
        val newPostView =
            ViewBindings.findChildViewById<ImageView>(root, R.id.newPost)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.newPost))
        val reflectXView =
            ViewBindings.findChildViewById<ImageView>(root, R.id.reflectX)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.reflectX))
        val flipYView =
            ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.flipY)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.flipY))
        val flipXView =
            ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.flipX)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.flipX))

        val linearLayout = root as LinearLayout

        // Missing arguments or keys start both flags as false.
        val flippedXOnStart = arguments?.getBoolean("flippedXOnStart", false) ?: false
        val flippedYOnStart  = arguments?.getBoolean("flippedYOnStart", false) ?: false

        // Mutable holders shared by both toggle listeners, so each click sees the state left by
        // the other.
        val flippedX = Ref.BooleanRef().also { it.element = flippedXOnStart }
        val flippedY = Ref.BooleanRef().also { it.element = flippedYOnStart }

        // Bound to viewLifecycleOwner, so the callback is removed when this view is destroyed; it
        // gets the start values, not the refs.
        activity?.onBackPressedDispatcher
            ?.addCallback(viewLifecycleOwner, FlipBackPressedCallback(flippedXOnStart, flippedYOnStart ))

        newPostView.setOnClickListener(ActionClickListener(this, 22))
        // The refs are passed in swapped order with different modes, so both listeners post the
        // pair as (flippedX, flippedY).
        flipXView.setOnClickListener(ToggleClickListener(flippedY, flippedX, 0))
        flipYView.setOnClickListener(ToggleClickListener(flippedX, flippedY, 1))
        // Gets the start values, so toggles made on this screen do not reach it.
        reflectXView.setOnClickListener(FlipClickListener(flippedXOnStart, flippedYOnStart ))

        return linearLayout
    }

    companion object
}
