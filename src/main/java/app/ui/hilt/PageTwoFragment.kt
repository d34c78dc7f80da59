/*
 * Builds the second migration slide with a single done button. onCreateView verifies four child
 * views and keeps the root, button and frame in a UserHolder. onViewCreated attaches the click
 * listener and observes the shared statusLiveData. Because isPolicyRespected is false, AppIntro
 * holds the user on this slide.
 */
package app.ui.hilt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import app.hilt.fragment.ActionHandler
import app.shared.UserHolder
import listeners.ActionClickListener

import com.github.appintro.SlidePolicy
import com.google.android.material.button.MaterialButton

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel

import androidx.viewbinding.ViewBindings

/**
 * Second slide of the scoped-storage migration intro.
 */
class PageTwoFragment : BaseHiltFragmentLegacy(), SlidePolicy {
	var binding: UserHolder? = null

	val viewModel: ScopedStorageMigrationViewModel by activityViewModels()

	override fun isPolicyRespected(): Boolean = false

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		val view = inflater.inflate(R.layout.fragment_migration_page_two, container, false)
		// missingId always names the view being looked up, so if migration_done exists but
		// migration_image does not, the exception reports migration_image.
		var missingId = R.id.migration_done
		val button = ViewBindings.findChildViewById<MaterialButton>(view, R.id.migration_done)
		if (button != null) {
			missingId = R.id.migration_text
			if (ViewBindings.findChildViewById<TextView>(view, R.id.migration_text) != null) {
				missingId = R.id.migration_image
				if (ViewBindings.findChildViewById<ImageView>(view, R.id.migration_image) != null) {
					missingId = R.id.migration_frame
					val frameLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.migration_frame)
					if (frameLayout != null) {
						val root = view as ConstraintLayout
						// The text and image only had to be present and are not kept.
						binding = UserHolder(root, button, frameLayout)
						return root
					}
				}
			}
		}
		val resourceName = view.resources.getResourceName(missingId)
		throw NullPointerException("Missing required view with ID: " + resourceName)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
	}

	override fun onUserIllegallyRequestedNextPage() {
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding?.button?.setOnClickListener(ActionClickListener(this, 2))

		// Unlike the first and third slides, the handler is built from 14 alone, without the
		// fragment.
		viewModel.statusLiveData.observe(viewLifecycleOwner, Observer { ActionHandler(14)(it) })
	}

	companion object
}
