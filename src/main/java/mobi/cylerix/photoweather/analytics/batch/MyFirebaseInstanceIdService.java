/*
 * On each token refresh, prints the current Firebase instance ID token and registers it with
 * Apptentive as the token for its own push provider. Apptentive pushes can then reach this device.
 */
package mobi.cylerix.photoweather.analytics.batch;

import com.apptentive.android.sdk.Apptentive;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceIdSer";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        System.out.println("FirebaseInstanceId.getInstance().getToken()="+FirebaseInstanceId.getInstance().getToken());
        // The token is fetched again here rather than reused from the print above.
        Apptentive.setPushNotificationIntegration(Apptentive.PUSH_PROVIDER_APPTENTIVE, FirebaseInstanceId.getInstance().getToken());

    }

}
