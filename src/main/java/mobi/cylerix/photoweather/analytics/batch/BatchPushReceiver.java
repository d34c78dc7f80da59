/*
 * Redirects an incoming push broadcast to BatchPushService while holding a wake lock, then reports
 * a successful result to the broadcast sender.
 */
package mobi.cylerix.photoweather.analytics.batch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

public class BatchPushReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // setComponent changes and returns the same intent, so all of the push's extras reach the
        // service unchanged.
        Intent serviceIntent = intent.setComponent(new ComponentName(context.getPackageName(), BatchPushService.class.getName()));
        // The wake lock stays held until the service calls completeWakefulIntent on this intent.
        startWakefulService(context, serviceIntent);
        setResultCode(Activity.RESULT_OK);
    }
}
