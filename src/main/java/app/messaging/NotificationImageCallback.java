/*
 * Glide listener that posts a social notification once the image step ends. On success the bitmap
 * becomes both the large icon and the expanded big picture; on failure the same notification is
 * posted without an image. Either way the display is then reported to Batch, and Glide is told the
 * event was handled.
 */
package app.messaging;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.load.engine.GlideException;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;


import com.batch.android.Batch;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import mobi.cylerix.photoweather.analytics.batch.MyFirebaseMessagingService;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class NotificationImageCallback implements RequestListener<Bitmap> {
    public final String body;
    /**
     * Passed to buildSocialNotification in the slot that NotificationImageListener fills with its
     * channelId.
     */
    public final String footer;
    public final Map data;
    public final RemoteMessage message;
    public final int notificationId;
    public final MyFirebaseMessagingService service;
    public final String tag;
    public final String title;

    public NotificationImageCallback(MyFirebaseMessagingService service, String tag, int notificationId, String title, String body, String footer, Map data, RemoteMessage message) {
        this.service = service;
        this.tag = tag;
        this.notificationId = notificationId;
        this.title = title;
        this.body = body;
        this.footer = footer;
        this.data = data;
        this.message = message;
    }

    @Override
    public final boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        MyFirebaseMessagingService myFirebaseMessagingService = this.service;
        NotificationCompat.Builder buildSocialNotification = myFirebaseMessagingService.buildSocialNotification(this.notificationId, this.title, this.body, this.footer, this.tag, this.data);
        buildSocialNotification.setLargeIcon(bitmap);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(bitmap);
        // Clearing the expanded large icon keeps the bitmap from appearing twice when the
        // notification is expanded.
        bigPictureStyle.bigLargeIcon(null);
        buildSocialNotification.setStyle(bigPictureStyle);
        NotificationManager notificationManager = myFirebaseMessagingService.notificationManager;
        Notification notification = buildSocialNotification.build();
        // Tag and id together identify the notification, so a later post with the same pair
        // replaces this one.
        notificationManager.notify(this.tag, this.notificationId, notification);
        Batch.Push.onNotificationDisplayed(myFirebaseMessagingService.getApplicationContext(), this.message);
        // Returning true stops Glide from also delivering the bitmap to the target.
        return true;
    }

    @Override
    public final boolean onLoadFailed(GlideException glideException, Object model, Target<Bitmap> target, boolean isFirstResource) {
        MyFirebaseMessagingService myFirebaseMessagingService = this.service;
        NotificationManager notificationManager = myFirebaseMessagingService.notificationManager;
        // The failure path posts the plain notification, so a failed image load still shows the
        // message.
        notificationManager.notify(this.tag, this.notificationId, myFirebaseMessagingService.buildSocialNotification(this.notificationId, this.title, this.body, this.footer, this.tag, this.data).build());
        Batch.Push.onNotificationDisplayed(myFirebaseMessagingService.getApplicationContext(), this.message);
        // Returning true keeps Glide from passing the failure on to the target.
        return true;
    }
}
