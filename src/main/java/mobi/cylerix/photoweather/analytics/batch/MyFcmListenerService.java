/*
 * Receives Firebase Cloud Messaging data messages and chooses one of two kinds of notification. A
 * payload with a Batch key is shown as a plain notification that opens MainActivity. Otherwise, if
 * Apptentive recognises the payload, Apptentive builds a PendingIntent asynchronously and a
 * notification is shown in its callback. Any other payload is only logged. Both paths use
 * NotificationCompat and random notification IDs. On API 26 and later they use channel id "1" for
 * Batch and "2" for Apptentive.
 */
package mobi.cylerix.photoweather.analytics.batch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity;

public class MyFcmListenerService extends FirebaseMessagingService
{
    /**
     * Only the presence of this key in the data map marks a Batch push; its value is not read.
     */
    public final static String KEY_BATCH = "com.batch";

    private static final String TAG = "MyFcmListenerService";

    /**
     * Reads the title and text straight from the data map, so a missing "title" or "msg" key
     * leaves that field null.
     */
    private void displayBatchNotification(@NonNull Map<String, String> data) {
        // Get a notification builder
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Create a notification channel
            CharSequence name = "Batch";
            String description = "Message";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("1", name, importance);
            channel.setDescription(description);

            // Create a NotificationCompat.Builder with the channel's ID
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        String title = data.get("title");
        String msg = data.get("msg");
        System.out.println();

        notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(msg);

        // Set an intent that opens the main screen
        Intent launchIntent = new Intent(this, MainActivity.class);
        // The launch intent carries no push data. Request code 0 with FLAG_UPDATE_CURRENT reuses
        // one PendingIntent for every Batch notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        // Display the notification with a random ID
        NotificationManagerCompat.from(this).notify((int)(Math.random() * Integer.MAX_VALUE), notificationBuilder.build());
    }

    /**
     * The notification is built inside Apptentive's callback, after the SDK has produced the
     * PendingIntent, not before this method returns.
     */
    public void displayApptentiveNotification(final Map<String, String> data) {
        Apptentive.buildPendingIntentFromPushNotification(new Apptentive.PendingIntentCallback() {
            @Override
            public void onPendingIntent(PendingIntent apptentiveIntent) {
                // Use the PendingIntent to create a notification.
                if(apptentiveIntent!=null) {
                    // Title and body are taken from the push data through Apptentive's helpers,
                    // not from fixed keys.
                    String title = Apptentive.getTitleFromApptentivePush(data);
                    String summary = Apptentive.getBodyFromApptentivePush(data);
                    // Uses the device's default notification sound for this kind of notification
                    // only; the Batch path sets no sound.
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // Get a notification builder
                    NotificationCompat.Builder notificationBuilder;
                    if (Build.VERSION.SDK_INT >= 26) {
                        // Create a notification channel
                        CharSequence name = "Apptentive";
                        String description = "Message";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel channel = new NotificationChannel("2", name, importance);
                        channel.setDescription(description);

                        // Create a NotificationCompat.Builder with the channel's ID
                        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channel.getId());
                    } else {
                        // MyFcmListenerService.this is needed because inside the anonymous
                        // callback this refers to the callback, not a Context.
                        notificationBuilder = new NotificationCompat.Builder(MyFcmListenerService.this);
                    }

                    notificationBuilder.setSmallIcon(R.drawable.apptentive_ic_about);
                    notificationBuilder.setContentTitle(title);
                    notificationBuilder.setContentText(summary);
                    // Auto-cancel removes the notification once the user taps it.
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setSound(defaultSoundUri);
                    // Tapping hands control to the PendingIntent built by Apptentive.
                    notificationBuilder.setContentIntent(apptentiveIntent);
                    // Display the notification with a random ID
                    NotificationManagerCompat.from(MyFcmListenerService.this).notify((int)(Math.random() * Integer.MAX_VALUE), notificationBuilder.build());
                }
            }
        }, data);
    }

    public boolean isApptentivePush(Map<String, String> data) {
        return Apptentive.isApptentivePushNotification(data);
    }

    public boolean isBatchPush(Map<String, String> data) {
        return data.containsKey(KEY_BATCH);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map from the message decides which of the two notifications, if any, is shown.
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "onMessageReceived: "+remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        // Batch is checked first, so a payload that both checks accept is shown only as a Batch
        // notification.
        if(isBatchPush(data)) {
            displayBatchNotification(data);
        }
        else {
            if(isApptentivePush(data)) {
                displayApptentiveNotification(data);
            }
        }
    }
}
