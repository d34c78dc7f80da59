package app.ui

import app.data.SaveMediaDetails
import entities.PictureDetailsEntity

suspend fun runUserSetUpdateCoroutine(model: PictureDetailsEntity, t: String, fragment: ImageInfoDialogFragment) {
    // The post id t is added to the photo's details before the save, so the saved details include it.
    SaveMediaDetails(fragment.repository, model.copy(posts = model.posts + t))()
}
