/*
 * A GET of json with the API key, the point as lat,lng and the answer language; the body comes
 * back as a String.
 */
package mobi.cylerix.appdal.cloud.service;

import mobi.cylerix.appdal.common.model.LatLng;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeocodingService {

    @GET("json")
    Call<String> request(@Query("key") String key,
                         @Query("latlng") LatLng latLng,
                         @Query("language") String language);
}
