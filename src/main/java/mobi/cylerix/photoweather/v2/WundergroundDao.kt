package mobi.cylerix.photoweather.v2

import com.google.android.gms.maps.model.LatLng
import mobi.cylerix.appdal.cloud.base.RetrofitHttpClient
import mobi.cylerix.appdal.cloud.base.ToStringConverterFactory
import mobi.cylerix.commonjava.base.Callback
import org.json.JSONException
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Fetches current conditions and sun times for a location and hands them on as flat string keys.
 */
class WundergroundDao : RetrofitHttpClient(){
    companion object {
        const val FAKE_API_KEY = "YOUR_FAKE_API_KEY"
        const val API_KEY = "YOUR_API_KEY"
    }

    private lateinit var wundergroundService: WundergroundService

    /**
     * This also creates wundergroundService. request() reads that lateinit field, so it throws if
     * called before getRetrofit has run.
     */
    override fun getRetrofit(): Retrofit {
        val retrofit = Retrofit.Builder()
                .baseUrl("https://api.wunderground.com/api/")
                .addConverterFactory(ToStringConverterFactory.create())
                .build()

        wundergroundService = retrofit.create(WundergroundService::class.java)
        return retrofit
    }

    fun request(latLng: LatLng, callback: Callback<Map<String, String>>) {
        // "conditions/astronomy" asks for both the current_observation and sun_phase sections that
        // the parser reads.
        wundergroundService.request(API_KEY, latLng.latitude, latLng.longitude, "EN", "conditions/astronomy").enqueue(object: retrofit2.Callback<String> {
            // On a network failure the callback gets an empty map, as for an error in the body.
            override fun onFailure(call: Call<String>, t: Throwable) {
                callback.call(emptyMap())
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Non-2xx responses also get an empty map. An error inside a 2xx body reaches the
                // parser, which returns an empty map for it, as does a body that isn't the JSON it reads.
                if (response.isSuccessful) {
                    val wundergroundJsonParser = WundergroundJsonParser()
                    val body = response.body()
                    println("body=$body")
                    val data = try { wundergroundJsonParser.parse(body) } catch (e: JSONException) { emptyMap() }
                    callback.call(data)
                } else {
                    callback.call(emptyMap())
                }
            }
        })
    }
}
