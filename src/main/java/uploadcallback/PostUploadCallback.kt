/*
 * Handles the end of a post image upload. The caller fills the lateinit fields before the upload
 * ends. On success, it reads the image's shape from the local file, deletes that file, builds the
 * post's field map and writes it under the post id, and the result of that write goes to
 * PostTaskCompleteListener. On failure, it deletes the file and passes the error to the share
 * listener.
 */
package uploadcallback

import android.content.Context
import android.graphics.BitmapFactory
import app.data.Analytics
import app.shared.NavigationArgs
import app.social.feed.PostTaskCompleteListener
import app.ui.ImageInfoDialogFragment
import geo.simpleOSMArea
import java.io.File
import kotlin.jvm.internal.Ref
import listeners.ShareResultListener
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import social.FileUploadCallback
import social.SocialImageUploader

/**
 * Posting a photo (TaskCompletionHandler kind 5): once the post's image is uploaded, writes the post document
 * (posts/{postId}) from the built [post], the signed-in [user] and the place that photo details found; then
 * PostTaskCompleteListener finishes. Followers see it in their feed (followersIds holds the poster and their followers).
 */
class PostUploadCallback : FileUploadCallback {
    /**
     * Its fragment must be an ImageInfoDialogFragment, which supplies the country and area fields;
     * this listener also receives upload failures.
     */
    lateinit var listener: ShareResultListener
    lateinit var extension: String
    lateinit var uploader: SocialImageUploader
    lateinit var post: SocialPost
    /**
     * A shared reference, so the id can be set after this callback is built; it is read only when
     * the upload succeeds.
     */
    lateinit var postId: Ref.ObjectRef<String>
    var session: NavigationArgs? = null
    lateinit var activity: Context
    /**
     * Deleted on both success and failure, so nothing may need it after the upload ends.
     */
    lateinit var file: File
    lateinit var user: SocialUser

    override fun onSuccess(imageUrl: String, imgInternalId: String, imgDeleteKey: String) {
        val id = postId.element
        val details = listener.fragment as ImageInfoDialogFragment
        // The uploaded thumbnail gives the image's shape ("width:height"), then it is no longer needed.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Only the bounds are decoded, so no pixels are loaded: a 1080x1350 image gives
        // "1080:1350", and a file that fails to decode gives "-1:-1".
        BitmapFactory.decodeFile(file.path, bounds)
        file.delete()
        // followersIds puts the poster first, so their own post reaches their feed too; likes
        // start empty and commentsCount starts at 0.
        val values = hashMapOf<String, Any?>(
            "id" to id,
            "userId" to user.id,
            "userName" to user.displayName,
            "userPhotoUrl" to user.photoUrl,
            "isPremium" to user.isPremium,
            "premiumExpirationTimestamp" to user.premiumExpirationTimestamp,
            "timestamp" to post.timestamp,
            "imageUrl" to imageUrl,
            "imageDimensionRatio" to "${bounds.outWidth}:${bounds.outHeight}",
            "description" to post.description,
            "tags" to post.tags,
            "likes" to HashMap<String, Boolean>(),
            "commentsCount" to 0L,
            "followersIds" to listOf(user.id) + user.followersIds,
            "featured" to false,
            "private" to false,
            "areaCodeSmall" to post.latitude.simpleOSMArea(post.longitude),
            "isoCountryCode" to details.countryCode,
            "engCountry" to details.countryName,
            "engLocality" to details.areaName,
            "latitude" to post.latitude,
            "longitude" to post.longitude,
            "weather" to post.weather,
            "displayTemperature" to post.temperature,
            "overlayId" to post.skin,
            "imageInternalId" to imgInternalId,
            "deleteKey" to imgDeleteKey,
            "sourceApp" to "WS",
        )
        // set writes the whole document at posts/{id}; the listener receives both success and
        // failure of that write.
        Analytics.posts().document(id).set(values)
            .addOnCompleteListener(PostTaskCompleteListener(activity, id, user, post, listener, 1))
    }

    /**
     * The failure path writes no document.
     */
    override fun onFailure(e: Throwable?) {
        file.delete()
        listener.onFailure(e)
    }
}
