/*
 * Completion handler for a document fetch that decides whether a social notification gets an
 * image. It reads an image URL from the document. If the fetch failed or the field is missing or
 * empty, it posts the plain notification and reports it to Batch at once; otherwise it starts a
 * Glide bitmap load whose NotificationImageCallback posts the notification later.
 */
package app.messaging;

import com.google.firebase.firestore.DocumentSnapshot;

import com.batch.android.Batch;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import mobi.cylerix.photoweather.analytics.batch.MyFirebaseMessagingService;

public final class NotificationImageListener implements OnCompleteListener<DocumentSnapshot> {
    public final String body;
    public final String channelId;
    public final Map data;
    /**
     * 0 reads the imageUrl field and loads it as is; any other value reads photoUrl and
     * center-crops the bitmap.
     */
    public final int kind;
    public final RemoteMessage message;
    public final int notificationId;
    public final MyFirebaseMessagingService service;
    public final String tag;
    public final String title;

    public NotificationImageListener(MyFirebaseMessagingService service, String tag, int notificationId, String title, String body, String channelId, Map data, RemoteMessage message, int kind) {
        this.kind = kind;
        this.service = service;
        this.tag = tag;
        this.notificationId = notificationId;
        this.title = title;
        this.body = body;
        this.channelId = channelId;
        this.data = data;
        this.message = message;
    }

    @Override
    public final void onComplete(Task<DocumentSnapshot> task) {
        switch (kind) {
            case 0: {
                MyFirebaseMessagingService myFirebaseMessagingService = this.service;
                // getClass() serves only as an early null check on the service.
                myFirebaseMessagingService.getClass();
                // A failed fetch is treated like a missing field: imageUrl stays null and the
                // plain path runs.
                String imageUrl = task.isSuccessful() ? ((DocumentSnapshot) task.getResult()).getString("imageUrl") : null;
                if (imageUrl == null || imageUrl.isEmpty()) {
                    this.service.notificationManager.notify(this.tag, this.notificationId, myFirebaseMessagingService.buildSocialNotification(this.notificationId, this.title, this.body, this.channelId, this.tag, this.data).build());
                    Batch.Push.onNotificationDisplayed(myFirebaseMessagingService.getApplicationContext(), this.message);
                    return;
                }
                // submit() starts the load without blocking this callback, and the returned future
                // is not kept, so the listener alone posts the notification whether the load
                // succeeds or fails.
                Glide.with(myFirebaseMessagingService.getApplicationContext()).asBitmap().load(imageUrl).listener(new NotificationImageCallback(myFirebaseMessagingService, this.tag, this.notificationId, this.title, this.body, this.channelId, this.data, this.message)).submit();
                return;
            }
            default: {
                MyFirebaseMessagingService myFirebaseMessagingService = this.service;
                myFirebaseMessagingService.getClass();
                // Same as case 0 but for photoUrl; an empty string also falls back to the plain
                // notification.
                String photoUrl = task.isSuccessful() ? ((DocumentSnapshot) task.getResult()).getString("photoUrl") : null;
                if (photoUrl == null || photoUrl.isEmpty()) {
                    this.service.notificationManager.notify(this.tag, this.notificationId, myFirebaseMessagingService.buildSocialNotification(this.notificationId, this.title, this.body, this.channelId, this.tag, this.data).build());
                    Batch.Push.onNotificationDisplayed(myFirebaseMessagingService.getApplicationContext(), this.message);
                    return;
                }
                // centerCrop() is the only difference from the imageUrl load.
                Glide.with(myFirebaseMessagingService.getApplicationContext()).asBitmap().load(photoUrl).centerCrop().listener(new NotificationImageCallback(myFirebaseMessagingService, this.tag, this.notificationId, this.title, this.body, this.channelId, this.data, this.message)).submit();
                return;
            }
        }
    }
}
