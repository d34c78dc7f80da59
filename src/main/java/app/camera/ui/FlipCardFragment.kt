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
        inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(
            R.layout.fragment_flip_card, group, false
        )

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

        // Missing arguments, or missing keys, mean "not flipped".
        val reflectXVal1 = arguments?.getBoolean("flippedXOnStart", false) ?: false
        val flippedYOnStart  = arguments?.getBoolean("flippedYOnStart", false) ?: false

        // Shared mutable refs let both toggle listeners see each other's changes to the X and Y
        // state.
        val reflectXVal2 = Ref.BooleanRef().also { it.element = reflectXVal1 }
        val reflectYVal2 = Ref.BooleanRef().also { it.element = flippedYOnStart }

        // The callback is tied to the view lifecycle, so it is removed with the view. It receives
        // the start values, not the refs, so it never sees later toggles.
        activity?.onBackPressedDispatcher
            ?.addCallback(viewLifecycleOwner, FlipBackPressedCallback(reflectXVal1, flippedYOnStart ))

        newPostView.setOnClickListener(ActionClickListener(this, 22))
        flipXView.setOnClickListener(ToggleClickListener(reflectYVal2, reflectXVal2, 0))
        flipYView.setOnClickListener(ToggleClickListener(reflectXVal2, reflectYVal2, 1))
        // This also gets the start values only, not the current toggled state.
        reflectXView.setOnClickListener(FlipClickListener(reflectXVal1, flippedYOnStart ))

        return linearLayout
    }

    companion object
}
