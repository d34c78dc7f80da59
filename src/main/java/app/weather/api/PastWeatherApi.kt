/*
 * Declares one Retrofit GET on past-weather.ashx with key, location, date range and response
 * format as query parameters, returning the raw text.
 */
package app.weather.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PastWeatherApi {
    @GET("past-weather.ashx/")
    fun getPastWeather(
        @Query("key") key: String,
        @Query("q") query: String,
        @Query("date") date: String,
        @Query("enddate") endDate: String,
        @Query("format") format: String
    ): Call<String>
}
