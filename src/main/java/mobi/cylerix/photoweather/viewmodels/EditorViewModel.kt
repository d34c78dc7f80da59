/*
 * Holds one photo editing session across configuration changes: the transform (step, rotation and
 * scale), the working bitmap, an edit history, the chosen filter and the photo's source. reset
 * returns all of these to their starting values. For a taken photo, it hands the old path and uri
 * to background jobs before clearing them. resetModel is the static entry point that resets
 * everything.
 */
package mobi.cylerix.photoweather.viewmodels

import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import editor.PageListener
import mobi.cylerix.photoweather.data.ShapeViewSchemaFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import support.TakenPhotoPathJob
import support.TakenPhotoUriJob
import java.util.ArrayList

class EditorViewModel(application: Application) : AndroidViewModel(application) {

    var step = 0
    var rotationAngle = 0f
    var scaleX = 1f
    var scaleY = 1f
    var sourceType: String? = null
    var bitmap: Bitmap? = null
    /**
     * The history starts empty with both indexes at Int.MIN_VALUE, the same values that reset
     * writes back.
     */
    val editHistory = PageListener().apply {
        items = ArrayList()
        firstIndex = Int.MIN_VALUE
        lastIndex = Int.MIN_VALUE
    }
    var needsRefresh = true
    val state = Bundle()
    val scaleLiveData = MutableLiveData(1f)
    val filterLiveData = MutableLiveData(ShapeViewSchemaFactory.create("default"))
    var pendingEdits: ArrayList<Any>? = null
    var hasChanges = false

    fun reset(filterName: String?, resetSource: Boolean) {
        editHistory.enabled = false
        editHistory.items.clear()
        editHistory.lastIndex = Int.MIN_VALUE
        editHistory.firstIndex = Int.MIN_VALUE
        rotationAngle = 0f
        scaleX = 1f
        scaleY = 1f
        step = 0
        scaleLiveData.value = 1f
        filterLiveData.value = ShapeViewSchemaFactory.create(filterName ?: "default")
        // recycle frees the pixel memory at once, so no view may still draw this bitmap; nulling
        // the field keeps later code from using the recycled one.
        bitmap?.recycle()
        bitmap = null
        if (resetSource) {
            when (sourceType) {
                "taken_photo" -> {
                    // Each job gets the path or uri captured here, before the fields are nulled
                    // below; nothing is launched for a null field or for any other sourceType.
                    photoPath?.let { path ->
                        viewModelScope.launch(
                            Dispatchers.IO,
                            block = TakenPhotoPathJob(this@EditorViewModel, path, null)
                        )
                    }
                    photoUri?.let { uri ->
                        viewModelScope.launch(
                            Dispatchers.IO,
                            block = TakenPhotoUriJob(uri, null)
                        )
                    }
                }
            }
            photoPath = null
            photoUri = null
            sourceType = null
        }
        needsRefresh = true
        state.clear()
    }

    var photoPath: String? = null
    var photoUri: String? = null
    /** The video the editor plays, as a uri string. */
    var videoPath: String? = null
    /** Whether the overlay pager takes swipes, kept while the editor's view is gone. */
    var isOverlayInteractive = true
    /** Set once the editor started its ads for this activity. */
    var adsInitialized = false


    companion object {
        @JvmStatic
        fun resetModel(viewModel: EditorViewModel) {
            // A null filter name makes reset fall back to the "default" filter, and true also
            // clears the photo source.
            viewModel.reset(null, true)
        }
    }
}
