package app.video

import android.net.Uri
import app.camera.ui.EditorFragment
import kotlin.jvm.internal.Ref

internal class UriDeliveryTask(
    private val editorFragment: EditorFragment,
    private val uri: Ref.ObjectRef<Uri>
) {

    /**
     * Passes the finished video Uri to the editor as file type 1 (a video); callers run it on Dispatchers.Main.
     */
    suspend fun run() {
        editorFragment.handleMergedFile(1, uri.element)
    }
}
