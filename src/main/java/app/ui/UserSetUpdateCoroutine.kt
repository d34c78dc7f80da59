package app.ui

import concurrency.CoroutineDispatchers
import concurrency.CoroutineLauncher
import media.MediaEntry
import mediarepo.SaveMediaDetails

suspend fun runUserSetUpdateCoroutine(model: MediaEntry, t: String, fragment: ImageInfoDialogFragment) {
    // t is added in memory before the save runs on the background dispatcher, so the saved details
    // include it.
    model.posts.add(t)
    CoroutineLauncher.withContext(CoroutineDispatchers.background, SaveMediaDetails(fragment.getRepository(), model, null))
}
