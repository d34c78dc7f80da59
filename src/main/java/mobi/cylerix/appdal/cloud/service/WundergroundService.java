/*
 * Retrofit endpoints that build the whole request path from their arguments. One picks the place
 * by latitude and longitude, the other by country and city, and both return the raw JSON body as a
 * String.
 */
package mobi.cylerix.appdal.cloud.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface WundergroundService {

    /**
     * The conditions segment is inserted unescaped, so a value that holds slashes expands into
     * several path segments. In the overload below, conditions is escaped.
     */
    @GET("{key}/{conditions}/lang:{lang}/q/{latitude},{longitude}.json")
    Call<String> request(@Path("key") String key,
                         @Path("latitude") double latitude,
                         @Path("longitude") double longitude,
                         @Path("lang") String lang,
                         @Path(value = "conditions", encoded = true) String conditions);

    @GET("{key}/{conditions}/lang:{lang}/q/{country}/{city}.json")
    Call<String> request(@Path("key") String key,
                         @Path("conditions") String conditions,
                         @Path("lang") String lang,
                         @Path("country") String country,
                         @Path("city") String city);
}
