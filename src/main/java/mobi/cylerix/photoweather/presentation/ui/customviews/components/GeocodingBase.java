/*
 * Abstract auto-resizing text view that observes both the geocoding and geocoder providers; each
 * constructor ends with onInit, which passes the geocoder provider's current model to update with
 * a null first argument, so the text shows existing data before any new notification.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.appdal.providers.DataProvider;
import mobi.cylerix.appdal.providers.GeocoderProvider;
import mobi.cylerix.appdal.providers.GeocodingProvider;
import mobi.cylerix.commonandroid.widget.AutoResizeTextView;

public abstract class GeocodingBase extends AutoResizeTextView implements GeocodingProvider.Observer, GeocoderProvider.Observer {

    public GeocodingBase(Context context) {
        super(context, null);
        onInit();
    }

    public GeocodingBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public GeocodingBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit();
    }

    /**
     * Runs from the constructors, so a subclass override runs before that subclass's own fields
     * are initialized.
     */
    protected void onInit() {
        update(null, DataProvider.getInstance().getGeocoderProvider().getModel());
    }

}
