/*
 * Sends analytics events to Apptentive as engage calls, with every Bundle entry carried as a
 * string attribute. Exceptions are not sent; they are only logged as a warning.
 */
package mobi.cylerix.photoweather.analytics.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;

import mobi.cylerix.photoweather.analytics.AnalyticsCenter;
import mobi.cylerix.photoweather.analytics.apptentive.ApptentiveEvent;

public class ApptentiveAnalyticsAdapter implements AnalyticsCenter.Analytics {
    private final Context context;

    public ApptentiveAnalyticsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void logEvent(final String event, Bundle params) {
        final ApptentiveEvent appEdenglishApptentiveEvent = new ApptentiveEvent(event);
        // Unlike the AppsFlyer adapter, params must not be null here, because keySet is called on
        // it directly. A null event name also throws, from the ApptentiveEvent constructor.
        for (String key : params.keySet()) {
            appEdenglishApptentiveEvent.putCustomAttribute(key, String.valueOf(params.get(key)));
        }
        Apptentive.engage(context, appEdenglishApptentiveEvent.getName(), appEdenglishApptentiveEvent.getAttributeMap());
    }

    @Override
    public void logException(Throwable throwable) {
        Log.w(ApptentiveAnalyticsAdapter.class.getSimpleName(), "Apptentive not support logException");
    }
}
