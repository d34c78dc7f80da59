/*
 * Reverse-geocodes a coordinate with Android's built-in Geocoder. The first matching address is
 * turned into a JSON array of MyPlaceLikelihood entries and handed to one registered callback.
 * Unlike the Retrofit DAOs, the lookup runs on the calling thread, so the callback fires before
 * reverseGeocode returns. The shared instance keeps the Context from the first getInstance call.
 */
package mobi.cylerix.appdal.cloud.dao;

import android.content.Context;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.appdal.common.util.Defaults;
import mobi.cylerix.appdal.model.places.MyPlace;
import mobi.cylerix.appdal.model.places.MyPlaceLikelihood;
import mobi.cylerix.commonandroid.logger.Logcat;

public class GeocoderDao {
    private final Geocoder geocoder;
    private Callback callback;
    private static GeocoderDao instance;

    /**
     * Public, so separate instances can exist beside the shared one, each with its own Geocoder.
     */
    public GeocoderDao(Context context) {
        geocoder = new Geocoder(context);
    }

    public static GeocoderDao getInstance(Context context) {
        if (instance == null) {
            instance = new GeocoderDao(context);
        }
        return instance;
    }

    public void reverseGeocode(LatLng location) {
        Logcat.INFO.log(this, "fromLocation(" + location + ")");
        try {
            // Asks for at most one result. getFromLocation blocks and may perform network I/O, so
            // the caller's thread waits for it.
            List<android.location.Address> addresses = geocoder.getFromLocation(location.getLat(), location.getLng(), 1);
            RequestInfo requestInfo = new RequestInfo(location);
            String response = null;
            List<MyPlaceLikelihood> placeLikelihoodList = new ArrayList<MyPlaceLikelihood>();
            String placeName = null;
            // When no address comes back, nothing is delivered, so the callback never hears of an
            // empty result.
            if(addresses != null && addresses.size() > 0) {
                android.location.Address address = addresses.get(0);
                placeName = address.getLocality();
                // With no locality, the admin area stands in as the Locality entry and the
                // separate AdminArea entry is skipped. That gives four entries instead of five, in
                // the order AdminArea (when present), Locality, CountryCode, CountryName, Street.
                if(placeName == null) {
                    placeName = address.getAdminArea();
                } else {
                    placeLikelihoodList.add(new MyPlaceLikelihood(new MyPlace(address.getAdminArea(), "AdminArea"), 1.f));
                }
                // Every entry gets likelihood 1.0. Name fields may be null when the address lacks
                // that part.
                placeLikelihoodList.add(new MyPlaceLikelihood(new MyPlace(placeName, "Locality"), 1.f));
                placeLikelihoodList.add(new MyPlaceLikelihood(new MyPlace(address.getCountryCode(), "CountryCode"), 1.f));
                placeLikelihoodList.add(new MyPlaceLikelihood(new MyPlace(address.getCountryName(), "CountryName"), 1.f));
                placeLikelihoodList.add(new MyPlaceLikelihood(new MyPlace(address.getThoroughfare(), "Street"), 1.f));
                MyPlaceLikelihood[] placeLikelihoods = placeLikelihoodList.toArray(new MyPlaceLikelihood[placeLikelihoodList.size()]);
                // Uses the same Gson and MyPlaceLikelihood[] shape as PlaceLikelihoodDao, so
                // receivers can parse either source alike.
                response = Defaults.getGson().toJson(placeLikelihoods);
                if(callback != null)
                    callback.onReceive(new ResponseInfo(requestInfo, response));
            }
        } catch (IOException e) {
            // A lookup failure is printed and logged only. The callback is not invoked.
            e.printStackTrace();
            Logcat.ERROR.log(this, null, e);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onReceive(ResponseInfo responseInfo);
    }

    /**
     * Holds only the coordinate that was looked up, because no HTTP request exists here.
     */
    public class RequestInfo {
        private final LatLng location;

        public RequestInfo(LatLng location) {
            this.location = location;
        }

        public LatLng getLocation() {
            return location;
        }
    }

    public class ResponseInfo {
        private final RequestInfo requestInfo;
        private final String response;

        public ResponseInfo(RequestInfo requestInfo, String response) {
            this.requestInfo = requestInfo;
            this.response = response;
        }

        public RequestInfo getRequest() {
            return requestInfo;
        }

        public String getResponse() {
            return response;
        }
    }
}
