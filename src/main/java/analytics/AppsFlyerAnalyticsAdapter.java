/*
 * Sends an analytics event to one of two back ends, chosen by the kind that the constructor sets:
 * kind 0 logs it through AppsFlyerLib with a Context, and any other kind logs it through a
 * FirebaseAnalytics instance held in target.
 */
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
    /**
     * Set once by whichever constructor ran; accept switches on it.
     */
    public final int kind;
    /**
     * Holds a Context for kind 0 and a FirebaseAnalytics, or null, for kind 1; accept casts it
     * without checking.
     */
    public Object target;

    public AppsFlyerAnalyticsAdapter(Context context) {
        this.kind = 0;
        this.target = context;
    }

    /**
     * Leaves target null, so the Firebase path does nothing until target is assigned a
     * FirebaseAnalytics.
     */
    public AppsFlyerAnalyticsAdapter() {
        this.kind = 1;
    }

    @Override // analytics.api.BundleListener
    public final void accept(Bundle bundle, String name) {
        switch (this.kind) {
            case 0:
                // Null names and names over 45 characters are rejected with a console message and
                // nothing is sent; a name of exactly 45 characters is accepted.
                if (name == null || name.length() > 45) {
                    System.out.println("An In-App Event name must be no longer than 45 characters.");
                    return;
                }
                HashMap<String, Object> values = new HashMap<>();
                if (name == null) {
                    throw new NullPointerException("name must not be null");
                }
                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    Iterator<String> it = keys.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        String key = it.next();
                        // Each value becomes text by being appended to a StringBuilder, so the
                        // number 5 becomes "5" and a null value becomes "null".
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(bundle.get(key));
                        stringBuilder.append("");
                        String value = stringBuilder.toString();
                        // Null keys are skipped, so the map passed to AppsFlyer holds only named
                        // entries.
                        if (key != null)
                            values.put(key, value);
                    }
                }
                AppsFlyerLib.getInstance().logEvent((Context) this.target, name, values);
                System.out.println("AppsFlyerAnalyticsAdapter.logEvent");
                return;
            default:
                // Reached for kind 1 and for any kind other than 0; a null target turns the event
                // into a silent no-op.
                FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) this.target;
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent(name, bundle);
                }
        }
    }
}
