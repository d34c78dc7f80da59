package app.geocode

import app.retrofit.ApiCall
import app.retrofit.http.Post2
import app.retrofit.http.Query

interface ReverseGeocodeApi {
    /**
     * Sends latitude, longitude and key as query parameters and returns the response body as a
     * string.
     */
    @Post2("reverse.php")
    fun reverseGeocode(@Query("lat") lat: Double, @Query("lng") lng: Double, @Query("api") api: String): ApiCall<String>
}
