/*
 * Shows the editor's progress indicator with the localized processing text; the export tasks run
 * it on Dispatchers.Main before they start work.
 */
package app.video

import mobi.cylerix.photoweather.R

import app.camera.ui.EditorFragment

internal class ErrorNotifyTask(
    private val editorFragment: EditorFragment,
    private val controller: VideoTextureController
) {

    suspend fun run() {
        val context = controller.context
        editorFragment.showProgress(context.getString(R.string.processing))
    }
}
