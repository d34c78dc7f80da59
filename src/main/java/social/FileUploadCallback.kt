package social

/** Told how an upload by SocialImageUploader ended: the image's URL (and the image server's id and delete key), or the error. */
interface FileUploadCallback {
    fun onSuccess(imageUrl: String, imgInternalId: String, imgDeleteKey: String)

    fun onFailure(e: Throwable?)
}
