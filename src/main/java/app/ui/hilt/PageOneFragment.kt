/*
 * Builds the first migration slide. onCreateView inflates the layout, checks that six child views
 * exist and keeps the root, both buttons and the frame in a CallbackRegistry. onViewCreated then
 * wires both buttons and observes the activity-scoped statusLiveData. The binding exists only
 * between onCreateView and onDestroyView, and isPolicyRespected returning false keeps AppIntro
 * from paging past this slide.
 */
package app.ui.hilt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import app.intro.DispatchingLambda
import app.ui.binding.CallbackRegistry

import com.github.appintro.SlidePolicy
import com.google.android.material.button.MaterialButton

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel

import androidx.viewbinding.ViewBindings

/**
 * First slide of the scoped-storage migration intro, with two action buttons.
 */
class PageOneFragment : BaseHiltFragment(), SlidePolicy {
	/**
	 * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists and
	 * callers go through safe calls.
	 */
	var binding: CallbackRegistry? = null

	/**
	 * Scoped to the hosting activity, so every migration slide in that activity shares this one
	 * instance and its statusLiveData.
	 */
	val viewModel: ScopedStorageMigrationViewModel by activityViewModels()

	override fun isPolicyRespected(): Boolean = false

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		val view = inflater.inflate(R.layout.fragment_migration_page_one, container, false)
		// missingId moves ahead before each lookup, so a failed lookup reports that view. For
		// example, if migration_cancel is found but migration_start is not, the exception names
		// migration_start.
		var missingId = R.id.migration_cancel
		val button = ViewBindings.findChildViewById<Button>(view, R.id.migration_cancel)
		if (button != null) {
			missingId = R.id.migration_start
			val materialButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.migration_start)
			if (materialButton != null) {
				missingId = R.id.migration_text
				// The text, image and guideline are only checked for presence and are not stored
				// in the binding.
				if (ViewBindings.findChildViewById<TextView>(view, R.id.migration_text) != null) {
					missingId = R.id.migration_image
					if (ViewBindings.findChildViewById<ImageView>(view, R.id.migration_image) != null) {
						missingId = R.id.migration_guideline
						if (ViewBindings.findChildViewById<Guideline>(view, R.id.migration_guideline) != null) {
							missingId = R.id.migration_frame
							val frameLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.migration_frame)
							if (frameLayout != null) {
								val root = view as ConstraintLayout
								binding = CallbackRegistry(root, button, materialButton, frameLayout, 9)
								return root
							}
						}
					}
				}
			}
		}
		throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
	}

	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
	}

	override fun onUserIllegallyRequestedNextPage() {
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding?.materialButton?.setOnClickListener(ScopedStorageClickListener(this, 0))

		binding?.button?.setOnClickListener(ScopedStorageClickListener(this, 1))

		// Tying the observer to viewLifecycleOwner ends it at onDestroyView and registers it again
		// for each new view.
		viewModel.statusLiveData.observe(viewLifecycleOwner, Observer { DispatchingLambda(this, 13)(it) })
	}

	companion object
}
