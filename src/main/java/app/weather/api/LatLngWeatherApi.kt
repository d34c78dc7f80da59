/*
 * Declares Retrofit GET endpoints keyed by a single caller-formatted latlng path segment. Every
 * method also sends client_id and client_secret as query parameters. Each call returns the body as
 * a String, so the Retrofit instance needs a converter that yields String.
 */
package app.weather.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LatLngWeatherApi {
    /**
     * Shares the forecasts path with getForecasts below and adds only filter and plimit.
     */
    @GET("forecasts/{latlng}")
    fun getFilteredForecasts(
        @Path("latlng") latlng: String,
        @Query("filter") filter: String,
        @Query("plimit") plimit: Int,
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String
    ): Call<String>

    /**
     * from and to are sent as plain numbers, in whatever unit the caller passes.
     */
    @GET("observations/summary/{latlng}")
    fun getObservationSummary(
        @Path("latlng") latlng: String,
        @Query("from") from: Long,
        @Query("to") to: Long,
        @Query("plimit") plimit: Int,
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String
    ): Call<String>

    @GET("conditions/{latlng}")
    fun getConditions(
        @Path("latlng") latlng: String,
        @Query("for") time: Long,
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String
    ): Call<String>

    @GET("forecasts/{latlng}")
    fun getForecasts(
        @Path("latlng") latlng: String,
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String
    ): Call<String>
}
