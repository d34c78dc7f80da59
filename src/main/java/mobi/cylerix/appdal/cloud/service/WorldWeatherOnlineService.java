/*
 * Retrofit GET to past-weather.ashx that sends the key, location, start date, end date and format
 * as query parameters and returns the raw response body as a String.
 */
package mobi.cylerix.appdal.cloud.service;

import mobi.cylerix.appdal.common.model.LatLng;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WorldWeatherOnlineService {

    @GET("past-weather.ashx/")
    Call<String> request(@Query("key") String key,
                         @Query("q") LatLng latLng,
                         @Query("date") String startDate,
                         @Query("enddate") String endDate,
                         @Query("format") String format);
}
