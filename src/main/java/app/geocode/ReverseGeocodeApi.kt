/*
 * A Retrofit interface that POSTs to reverse.php with lat, lng and api as query parameters and
 * returns the response body as a String.
 */
package app.geocode

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

interface ReverseGeocodeApi {
    @POST("reverse.php")
    fun reverseGeocode(@Query("lat") lat: Double, @Query("lng") lng: Double, @Query("api") api: String): Call<String>
}
