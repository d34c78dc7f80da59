/*
 * Passes events and exceptions to a CrashlyticsCompat taken from the Context. The Context supplies
 * one only when it implements CrashlyticsCompatProvider. When it does not, the field stays null
 * and both methods do nothing.
 */
package mobi.cylerix.photoweather.analytics.adapters;

import android.content.Context;
import android.os.Bundle;

import mobi.cylerix.photoweather.analytics.AnalyticsCenter;
import mobi.cylerix.photoweather.analytics.crashlytics.CrashlyticsCompat;
import mobi.cylerix.photoweather.analytics.crashlytics.CrashlyticsCompatProvider;

public class FabricAnalyticsAdapter implements AnalyticsCenter.Analytics {
    /**
     * Set at most once, in the constructor, and null when no provider or no instance was
     * available.
     */
    private CrashlyticsCompat analytics;

    public FabricAnalyticsAdapter(Context context) {
        if(context instanceof CrashlyticsCompatProvider) {
            analytics = ((CrashlyticsCompatProvider) context).getCrashlytics();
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
        if(analytics!=null) {
            analytics.logException(throwable);
        }
    }
}
