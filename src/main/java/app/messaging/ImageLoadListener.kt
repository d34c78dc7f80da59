/*
 * Turns the result of a Glide bitmap load into notifications. Success and failure both go through
 * post, which builds the social notification from the service, adds the bitmap when one arrived,
 * posts it, and then posts the group summary.
 */
package app.messaging

import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import mobi.cylerix.photoweather.analytics.batch.MyFirebaseMessagingService

/**
 * Posts a social push once its image has loaded, with the image as large icon and big picture,
 * then the grouped summary; without the image the push is posted plain.
 */
class ImageLoadListener(
    private val service: MyFirebaseMessagingService,
    private val id: Int,
    private val title: String?,
    private val message: String?,
    private val analyticsTitle: String?,
    private val channelId: String,
    private val data: HashMap<String, Any?>?
) : RequestListener<Bitmap> {

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        post(resource)
        // Returning true tells Glide the event is handled, so the target is never given the bitmap
        // and the notification is its only use.
        return true
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        post(null)
        return true
    }

    private fun post(bitmap: Bitmap?) {
        val builder = service.buildSocialNotification(id, title, message, analyticsTitle, channelId, data)
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
            // bigLargeIcon(null) removes the large icon from the expanded view, so the picture is
            // not shown twice.
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
        }
        service.notificationManager.notify(channelId, id, builder.build())
        val summary = service.buildGroupedSummaryNotification(title, message, analyticsTitle, channelId, data)
        // The summary always uses DEFAULT_NOTIFICATION_ID under the same channel tag, so each push
        // replaces the one summary instead of adding another.
        service.notificationManager.notify(channelId, MyFirebaseMessagingService.DEFAULT_NOTIFICATION_ID, summary.build())
    }
}
