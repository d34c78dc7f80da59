/*
 * Runs as a coroutine body that moves legacy plain-file media into the media store for the view
 * model. It takes the model's migration task and gathers the legacy images and/or videos named by
 * the two flags. For each file it creates a media-store entry, copies the file, publishes it,
 * records the new uri and deletes the old file. The task's cancelled flag is checked under the
 * task's lock before each file, and completion is set under the same lock before Finished is
 * dispatched.
 */
package support

import app.media.store.ImageFormat
import app.media.store.MediaStoreCopier
import app.media.store.MediaStoreHelper
import app.media.store.MediaStoreScanner
import app.media.store.VideoFormat
import app.viewmodel.data.Finished
import app.viewmodel.data.scopedStorageMigration
import kotlinx.coroutines.CoroutineScope
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel
import kotlin.coroutines.Continuation

/**
 * Moves the app's plain-file media (images and/or videos) into the media store, one file at a time until
 * cancelled: copy, publish, point the media record at the new uri, delete the old file.
 */
class RunMigrationJob(
    private val model: ScopedStorageMigrationViewModel,
    private val images: Boolean,
    private val videos: Boolean,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no migration task the job does nothing, not even marking itself started.
        val task = model.migrationTask ?: return
        model.started = true
        ScopedStorageMigrationViewModel.migrationStarted = true
        val status = MediaStoreScanner.getLegacyMediaStatus()
        // Images come before videos, and a false flag adds an empty list, so with both flags false
        // the loop is skipped and the job goes straight to completion.
        val files = (if (images) status.legacyImages else emptyList()) + (if (videos) status.legacyVideos else emptyList())
        for (file in files) {
            // Cancelling returns without setting completed or dispatching Finished, and files
            // already moved stay moved.
            if (synchronized(task) { task.cancelled }) return
            // A file counts as a video by being in the legacy video list; an image becomes PNG
            // only for a "png" extension in any case, otherwise JPEG.
            val entry = if (file in status.legacyVideos) MediaStoreHelper.getVideoOutput(VideoFormat.MP4, file.nameWithoutExtension)
                else MediaStoreHelper.createMediaEntry(
                    if (file.extension.equals("png", true)) ImageFormat.PNG else ImageFormat.JPEG, file.nameWithoutExtension)
            // A file that gets no entry is skipped and stays on disk.
            if (entry == null) continue
            MediaStoreCopier.copy(file, entry.uri)
            MediaStoreHelper.publishMedia(entry.uri)
            scopedStorageMigration(model, file, entry.uri, entry.mimeType)
            // The old file is removed only after the copy, publish and record steps have all
            // returned.
            file.delete()
        }
        synchronized(task) { task.completed = true }
        model.dispatchEvent(Finished)
    }
}
