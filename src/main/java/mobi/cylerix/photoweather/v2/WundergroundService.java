/*
 * Retrofit interface for two GET requests that return the raw response body as a String. One
 * request locates the place by latitude and longitude, the other by country and city. The key,
 * feature list and language form the first path segments.
 */
package mobi.cylerix.photoweather.v2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface WundergroundService
{
	/**
	 * Because conditions is encoded = true, Retrofit inserts it without escaping, so a value
	 * containing '/' can span several path segments. The second method escapes it.
	 */
	@GET("{key}/{conditions}/lang:{lang}/q/{latitude},{longitude}.json")
	Call<String> request(@Path("key") String key,
						 @Path("latitude") double latitude,
						 @Path("longitude") double longitude,
						 @Path("lang") String language,
						 @Path(value = "conditions", encoded = true) String conditions);


	@GET("{key}/{conditions}/lang:{lang}/q/{country}/{city}.json")
	Call<String> request(@Path("key") String key,
						 @Path("conditions") String conditions,
						 @Path("lang") String language,
						 @Path("country") String country,
						 @Path("city") String city);
}
