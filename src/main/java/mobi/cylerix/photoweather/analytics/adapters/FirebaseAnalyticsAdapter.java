/*
 * Sends events to the FirebaseCompat analytics object supplied by the Context. The Context must
 * implement FirebaseCompatProvider and return a non-null FirebaseCompat. Otherwise analytics stays
 * null and logEvent does nothing. logException is always a no-op.
 */
package mobi.cylerix.photoweather.analytics.adapters;

import android.content.Context;
import android.os.Bundle;

import mobi.cylerix.photoweather.analytics.AnalyticsCenter;
import mobi.cylerix.photoweather.analytics.firebase.FirebaseCompat;
import mobi.cylerix.photoweather.analytics.firebase.FirebaseCompatProvider;

public class FirebaseAnalyticsAdapter implements AnalyticsCenter.Analytics {
    private FirebaseCompat.Analytics analytics;

    public FirebaseAnalyticsAdapter(Context context) {
        if(context instanceof FirebaseCompatProvider) {
            FirebaseCompat firebase = ((FirebaseCompatProvider) context).getFirebase();
            // The provider may return null, so the analytics lookup is guarded and the field is
            // left null.
            if(firebase!=null) {
                analytics = firebase.getAnalytics();
            }
        }
    }

    @Override
    public void logEvent(String event, Bundle params) {
        if(analytics!=null) {
            analytics.logEvent(event, params);
        }
    }

    @Override
    public void logException(Throwable throwable) {

    }

}
