package app.geocode

import retrofit2.Call as ApiCall
import retrofit2.http.POST as Post2
import retrofit2.http.Query

interface ReverseGeocodeApi {
    /**
     * Sends latitude, longitude and key as query parameters and returns the response body as a
     * string.
     */
    @Post2("reverse.php")
    fun reverseGeocode(@Query("lat") lat: Double, @Query("lng") lng: Double, @Query("api") api: String): ApiCall<String>
}
