package app.camera.ui

import androidx.activity.OnBackPressedCallback

/** Back on the editor's tool list closes it. */
class ToolBackPressCallback(private val fragment: ToolSelectionFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (!fragment.isStateSaved) fragment.parentFragmentManager.popBackStack()
    }
}
