/*
 * Forwards analytics events to the AppsFlyer SDK under the shared Analytics interface. Each event
 * name is checked first. A valid name is wrapped in an AppsFlyerEvent, every Bundle entry becomes
 * a string attribute, and the name and attribute map go to AppsFlyerLib. Exceptions are not
 * reported.
 */
package mobi.cylerix.photoweather.analytics.adapters;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import mobi.cylerix.photoweather.analytics.AnalyticsCenter;
import mobi.cylerix.photoweather.analytics.appsflyer.AppsFlyerEvent;

public class AppsFlyerAnalyticsAdapter implements AnalyticsCenter.Analytics {
    private final Context context;

    public AppsFlyerAnalyticsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Accepts only non-null names of at most 45 characters, so a 45-character name passes and a
     * 46-character one is rejected.
     */
    boolean valid(CharSequence event) {
        return event!=null && event.length()<=45;
    }

    @Override
    public void logEvent(String event, Bundle params) {
        if(valid(event)) {
            AppsFlyerEvent ppsFlyerEvent = new AppsFlyerEvent(event);
            if (params != null) {
                for (String key : params.keySet()) {
                    // String.valueOf turns a null Bundle value into the text "null" instead of
                    // dropping the key.
                    ppsFlyerEvent.putCustomAttribute(key, String.valueOf(params.get(key)));
                }
            }
            AppsFlyerLib.getInstance().logEvent(context, ppsFlyerEvent.getName(), ppsFlyerEvent.getAttributeMap());
            System.out.println("AppsFlyerAnalyticsAdapter.logEvent");
        }
        else  {
            System.out.println("An In-App Event name must be no longer than 45 characters.");
        }
    }

    @Override
    public void logException(Throwable throwable) {

    }
}
