/*
 * Declares a Retrofit GET that puts the key as the first path segment and latitude,longitude
 * joined by a comma as the second. The body comes back as raw text.
 */
package app.weather.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface KeyedForecastApi {
    @GET("{key}/{latitude},{longitude}")
    fun getForecast(
        @Path("key") key: String,
        @Path("latitude") latitude: Double,
        @Path("longitude") longitude: Double,
        @Query("exclude") exclude: String,
        @Query("lang") lang: String,
        @Query("units") units: String
    ): Call<String>
}
