package support

import android.net.Uri
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import kotlinx.coroutines.CoroutineScope
import java.io.File
import kotlin.coroutines.Continuation

/** Deletes a discarded taken photo, given as the uri string the camera stored in photoPath. */
class TakenPhotoPathJob(private val model: EditorViewModel, private val path: String, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val uri = Uri.parse(path)
        if (uri.scheme == "content") model.getApplication<android.app.Application>().contentResolver.delete(uri, null, null)
        else File(uri.path ?: path).delete()
    }
}
