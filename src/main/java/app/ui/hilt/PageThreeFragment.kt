/*
 * Builds the third migration slide, which has an action button, status text and a progress bar.
 * onCreateView checks seven child views in order and stores six of the eight references it passes
 * to LogSettings. onViewCreated wires the button and observes the activity-scoped statusLiveData.
 * resetUi restores the idle state through the same binding. Because isPolicyRespected is false,
 * AppIntro will not let the user page past this slide.
 */
package app.ui.hilt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import app.intro.DispatchingLambda
import listeners.ActionClickListener
import app.ui.binding.LogSettings

import com.github.appintro.SlidePolicy
import com.google.android.material.button.MaterialButton

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel

import androidx.viewbinding.ViewBindings

/**
 * Third slide of the scoped-storage migration intro, with a progress indicator and status text.
 */
class PageThreeFragment : BaseHiltFragmentSecondary(), SlidePolicy {
	var binding: LogSettings? = null
	val viewModel: ScopedStorageMigrationViewModel by activityViewModels()

	override fun isPolicyRespected(): Boolean = false

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		val view = inflater.inflate(R.layout.fragment_migration_page_three, container, false)
		// Each step updates missingId before its lookup, so the exception names the first absent
		// view. For example, if the button, text and image are found but migration_status is not,
		// the message reports migration_status.
		var missingId = R.id.migration_action
		val button = ViewBindings.findChildViewById<MaterialButton>(view, R.id.migration_action)
		if (button != null) {
			missingId = R.id.migration_text
			if (ViewBindings.findChildViewById<TextView>(view, R.id.migration_text) != null) {
				missingId = R.id.migration_image
				if (ViewBindings.findChildViewById<ImageView>(view, R.id.migration_image) != null) {
					missingId = R.id.migration_status
					val statusText = ViewBindings.findChildViewById<TextView>(view, R.id.migration_status)
					if (statusText != null) {
						missingId = R.id.migration_progress
						val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.migration_progress)
						if (progressBar != null) {
							missingId = R.id.migration_progress_container
							val progressContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.migration_progress_container)
							if (progressContainer != null) {
								missingId = R.id.migration_frame
								val frameLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.migration_frame)
								if (frameLayout != null) {
									val root = view as ConstraintLayout
									// The text and image were only checked for presence. The
									// button, status text, progress bar, progress container and
									// frame are kept along with the root.
									binding = LogSettings(root, button, statusText, progressBar, progressContainer, frameLayout, 15)
									return root
								}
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
		// This listener class also serves the second slide, which passes 2 instead of 3.
		binding?.button?.setOnClickListener(ActionClickListener(this, 3))

		viewModel.statusLiveData.observe(viewLifecycleOwner, Observer { DispatchingLambda(this, 14)(it) })
	}

	/**
	 * Hides the progress bar, re-enables the button and blanks the status text. Once the view is
	 * destroyed, binding is null and every step is skipped.
	 */
	fun resetUi() {
		binding?.progressBar?.isVisible = false
		binding?.button?.isEnabled = true
		binding?.statusText?.text = ""
	}

	companion object
}
