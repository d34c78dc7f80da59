/*
 * Attaches an object, or a whole view tree, as an observer to every provider whose Observer
 * interface it implements, and detaches it again. All registrations go through the DataProvider
 * singleton, so bind and unbind must be called with the same object to stay balanced.
 */
package mobi.cylerix.appdal.providers;

import android.view.View;
import android.view.ViewGroup;

public class DataProviderHelper {

    /**
     * The checks are independent, so an object implementing several Observer interfaces is
     * registered with each matching provider. Null passes no instanceof test and is ignored.
     * addObserver skips an object already registered, so repeated bind calls do not double
     * notifications.
     */
    public static void bind(Object object) {
        if (object instanceof GeocodingProvider.Observer) {
            DataProvider.getInstance().getGeocodingProvider().addObserver((GeocodingProvider.Observer) object);
        }
        if (object instanceof FoursquareProvider.Observer) {
            DataProvider.getInstance().getFoursquareProvider().addObserver((FoursquareProvider.Observer) object);
        }
        if (object instanceof WundergroundProvider.Observer) {
            DataProvider.getInstance().getWundergroundProvider().addObserver((WundergroundProvider.Observer) object);
        }
        if (object instanceof WorldWeatherOnlineProvider.Observer) {
            DataProvider.getInstance().getWorldWeatherOnlineProvider().addObserver((WorldWeatherOnlineProvider.Observer) object);
        }
        if (object instanceof PlaceProvider.Observer) {
            DataProvider.getInstance().getPlaceProvider().addObserver((PlaceProvider.Observer) object);
        }
        if (object instanceof GeocoderProvider.Observer) {
        	DataProvider.getInstance().getGeocoderProvider().addObserver((GeocoderProvider.Observer) object);
        }
        if (object instanceof PlaceLikelihoodProvider.Observer) {
        	DataProvider.getInstance().getPlaceLikelihoodProvider().addObserver((PlaceLikelihoodProvider.Observer) object);
        }
    }

    /**
     * Binds the view itself, then each child depth-first, so any nested view implementing an
     * Observer interface is registered. unbind handles a single object, so undoing this takes one
     * unbind call per bound view.
     */
    public static void bindRecursive(View view) {
        bind(view);

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                bindRecursive(child);
            }
        }
    }

    /**
     * Mirrors bind: removes the object from each provider whose Observer interface it implements.
     * Removing an object that was never added has no effect.
     */
    public static void unbind(Object object) {
        if (object instanceof GeocodingProvider.Observer) {
            DataProvider.getInstance().getGeocodingProvider().deleteObserver((GeocodingProvider.Observer) object);
        }
        if (object instanceof FoursquareProvider.Observer) {
            DataProvider.getInstance().getFoursquareProvider().deleteObserver((FoursquareProvider.Observer) object);
        }
        if (object instanceof WundergroundProvider.Observer) {
            DataProvider.getInstance().getWundergroundProvider().deleteObserver((WundergroundProvider.Observer) object);
        }
        if (object instanceof WorldWeatherOnlineProvider.Observer) {
            DataProvider.getInstance().getWorldWeatherOnlineProvider().deleteObserver((WorldWeatherOnlineProvider.Observer) object);
        }
        if (object instanceof PlaceProvider.Observer) {
            DataProvider.getInstance().getPlaceProvider().deleteObserver((PlaceProvider.Observer) object);
        }
        if (object instanceof GeocoderProvider.Observer) {
            DataProvider.getInstance().getGeocoderProvider().deleteObserver((GeocoderProvider.Observer) object);
        }
        if (object instanceof PlaceLikelihoodProvider.Observer) {
        	DataProvider.getInstance().getPlaceLikelihoodProvider().deleteObserver((PlaceLikelihoodProvider.Observer) object);
        }
    }
}
