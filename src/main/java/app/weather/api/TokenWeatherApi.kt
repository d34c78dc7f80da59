/*
 * Declares Retrofit calls against a token-based service: a POST that sends user, password and
 * expire_hours as query parameters rather than a body, and two GETs that each take a token
 * parameter. Each call returns the body as a String.
 */
package app.weather.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface TokenWeatherApi {
    @POST("authorize/token")
    fun authorize(
        @Query("user") user: String,
        @Query("password") password: String,
        @Query("expire_hours") expireHours: Int
    ): Call<String>

    /**
     * Daily and hourly forecasts take identical parameter lists and differ only in path, so
     * changing one usually means changing both.
     */
    @GET("api/v1/forecast/daily/")
    fun getDailyForecast(
        @Query("token") token: String,
        @Query("location") location: String,
        @Query("tempunit") tempUnit: String,
        @Query("windunit") windUnit: String,
        @Query("lang") lang: String,
        @Query("periods") periods: Int,
        @Query("tz") timeZone: String,
        @Query("dataset") dataset: String
    ): Call<String>

    @GET("api/v1/forecast/hourly/")
    fun getHourlyForecast(
        @Query("token") token: String,
        @Query("location") location: String,
        @Query("tempunit") tempUnit: String,
        @Query("windunit") windUnit: String,
        @Query("lang") lang: String,
        @Query("periods") periods: Int,
        @Query("tz") timeZone: String,
        @Query("dataset") dataset: String
    ): Call<String>
}
