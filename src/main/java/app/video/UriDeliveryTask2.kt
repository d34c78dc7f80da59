package app.video

import android.net.Uri
import app.camera.ui.EditorFragment
import kotlin.jvm.internal.Ref

internal class UriDeliveryTask2(
    private val editorFragment: EditorFragment,
    private val uri: Ref.ObjectRef<Uri>
) {

    /**
     * Passes the finished video Uri to the editor; callers run it on Dispatchers.Main.
     */
    suspend fun run() {
        editorFragment.handleMergedFile(true, uri.element)
    }
}
