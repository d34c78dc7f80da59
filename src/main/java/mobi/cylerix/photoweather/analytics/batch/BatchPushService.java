/*
 * Handles push intents handed over by BatchPushReceiver on a worker thread. Pushes that Batch
 * approves for display are posted as a BatchIntent on the default EventBus. A local notification
 * is then built from the intent's extras and tapping it opens MainActivity. A finally block
 * releases the receiver's wake lock in every case.
 */
package mobi.cylerix.photoweather.analytics.batch;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.batch.android.Batch;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;

public class BatchPushService extends IntentService {
    public static final String TAG = "BatchPushService";

    public BatchPushService() {
        super("BatchPushService");
    }

    /**
     * Builds and shows a notification whose title and text come from the "title" and "msg" extras;
     * either may be null if the extra is missing.
     */
    private void displayYourOwnNotification(@NonNull Intent intent) {
        // Get a notification builder
        NotificationCompat.Builder notificationBuilder;
        // On API 26 and later the builder is tied to channel id "1"; older versions use the
        // channel-less constructor.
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

        notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("msg"));

        // Set an intent that opens the main screen
        Intent launchIntent = new Intent(this, MainActivity.class);
        // Copies the push's Batch data onto the launch intent, so the open can be linked back to
        // this push.
        Batch.Push.appendBatchData(intent, launchIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent,
        // and each new push replaces its extras. The notification ID below is random, from 0 to
        // Integer.MAX_VALUE - 1, so earlier notifications normally stay visible.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        // Display the notification with a random ID
        NotificationManagerCompat.from(this).notify((int)(Math.random() * Integer.MAX_VALUE), notificationBuilder.build());

        // Track the notification's display.
        Batch.Push.onNotificationDisplayed(this, intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The finally block releases the wake lock even if the display check or the notification
        // code throws.
        try {
            // When Batch says not to display, nothing is posted or shown, but the lock is still
            // released.
            if (Batch.Push.shouldDisplayPush(this, intent)) {
                // Subscribers get the raw intent before the notification is built.
                EventBus.getDefault().post(new BatchIntent(intent));
                // Display the push with a custom notification
                if (intent != null) {
                    // A null intent is never passed to the display method, whose parameter is
                    // NonNull.
                    displayYourOwnNotification(intent);
                }
            }
        } finally {
            // We just finished to handle the notification
            BatchPushReceiver.completeWakefulIntent(intent);
        }

    }
}
