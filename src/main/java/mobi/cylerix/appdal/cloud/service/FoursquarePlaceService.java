/*
 * Retrofit's description of Foursquare's venue search: one GET of venues/search, relative to the
 * base URL, with the client credentials, the point, radius, limit, locale, intent and API version
 * as query values. The body comes back as a raw String.
 */
package mobi.cylerix.appdal.cloud.service;

import mobi.cylerix.appdal.common.model.LatLng;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FoursquarePlaceService {

    @GET("venues/search")
    Call<String> request(@Query("client_id") String clientId,
                         @Query("client_secret") String clientSecret,
                         @Query("ll") LatLng latLng,
                         @Query("radius") int radius,
                         @Query("limit") int limit,
                         @Query("locale") String locale,
                         @Query("intent") String intent,
                         @Query("v") String version);
}
