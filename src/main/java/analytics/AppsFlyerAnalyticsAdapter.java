package analytics;

import analytics.api.BundleListener;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Forwards a named event with a Bundle. Mode 0 sends it to AppsFlyer and mode 1 sends it to
 * Firebase Analytics.
 */
public final class AppsFlyerAnalyticsAdapter implements BundleListener {
    public final int switching_field;
    public Object target;

    public AppsFlyerAnalyticsAdapter(Context context) {
        this.switching_field = 0;
        this.target = context;
    }

    /**
     * Leaves target null, so the Firebase path does nothing until target is assigned a
     * FirebaseAnalytics.
     */
    public AppsFlyerAnalyticsAdapter() {
        this.switching_field = 1;
    }

    @Override // analytics.api.BundleListener
    public final void accept(Bundle bundle, String str) {
        switch (this.switching_field) {
            case 0:
                // Null names and names over 45 characters are dropped after a console message. No
                // exception is thrown.
                if (str == null || str.length() > 45) {
                    System.out.println("An In-App Event name must be no longer than 45 characters.");
                    return;
                }
                HashMap<String, Object> hashMap = new HashMap<>();
                if (str == null) {
                    throw new NullPointerException("name must not be null");
                }
                if (bundle != null) {
                    Set<String> keySet = bundle.keySet();
                    Iterator<String> it = keySet.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        String next = it.next();
                        // Each value is turned into a string by appending it, so a null value
                        // becomes the text "null".
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(bundle.get(next));
                        stringBuilder.append("");
                        String sb = stringBuilder.toString();
                        // Null keys are left out of the map.
                        if (next != null)
                            hashMap.put(next, sb);
                    }
                }
                AppsFlyerLib.getInstance().logEvent((Context) this.target, str, hashMap);
                System.out.println("AppsFlyerAnalyticsAdapter.logEvent");
                return;
            default:
                FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) this.target;
                // A null target makes this call a no-op.
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent(str, bundle);
                }
        }
    }
}
