/*
 * Callback for the editor's source image load. A failure is only logged, while a ready bitmap is
 * posted to the carousel's RecyclerView as a task, together with the filter catalog.
 */
package photos.ui

import android.graphics.Bitmap
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import app.photo.filters.FilterCatalog
import app.dispatch.PresenterHolder
import engine.GlideException
import loading.DataSource
import request.ResourceCallback
import target.ImageTarget
import tasks.TaskRunnable

class BitmapLoadListener(
    val fragment: PhotoEditorFragment,
    val binding: PresenterHolder,
    val adapter: FilterCatalog
) : ResourceCallback {
    override fun onLoadFailed(e: GlideException?, target: ImageTarget<*>): Boolean {
        Log.e("Glide", "Couldn't load source image", e)
        return false
    }

    override fun onResourceReady(resource: Any, model: Any, target: ImageTarget<*>?, dataSource: DataSource): Boolean {
        val source = resource as Bitmap
        // Skips the post when the fragment is detached or its state is already saved, so no UI
        // work is queued after that point.
        if (fragment.isAdded && !fragment.isStateSaved) {
            (binding.content as RecyclerView).run {
                post(TaskRunnable(binding, source, adapter, 7))
            }
        }
        // Reports the resource as handled even when the post was skipped.
        return true
    }
}
