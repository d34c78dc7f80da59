package support

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import java.io.File
import kotlin.coroutines.Continuation

/** Deletes the file behind a discarded taken photo or video, given as the uri string stored in photoUri. */
class TakenPhotoUriJob(private val uri: String, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Uri.parse(uri).path?.let { File(it).delete() }
    }
}
