/*
 * Requests reverse geocoding of a coordinate from the Google Geocoding web API through Retrofit.
 * Each raw HTTP reply, with the location and language that produced it, goes to one registered
 * callback. The shared instance is created by getInstance on first use. Without a callback set
 * when the reply arrives, the reply is dropped. Network failures are logged and not reported.
 */
package mobi.cylerix.appdal.cloud.dao;

import androidx.annotation.NonNull;

import mobi.cylerix.appdal.cloud.base.RetrofitHttpClient;
import mobi.cylerix.appdal.cloud.base.ToStringConverterFactory;
import mobi.cylerix.appdal.cloud.service.GeocodingService;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.logger.Logcat;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GeocodingDao extends RetrofitHttpClient {
    private static GeocodingDao instance;
    /**
     * Service proxy made once from the inherited retrofit field.
     */
    private GeocodingService geocodingService = retrofit.create(GeocodingService.class);
    /**
     * A single receiver; setCallback overwrites any earlier one.
     */
    private Callback callback;

    private GeocodingDao() {
    }

    public static GeocodingDao getInstance() {
        if (instance == null) {
            instance = new GeocodingDao();
        }
        return instance;
    }

    @Override
    protected Retrofit getRetrofit() {
        // The String converter keeps bodies as raw JSON text. Paths in GeocodingService resolve
        // under the geocode/ base URL.
        return new Retrofit.Builder()
                .baseUrl("https://maps.googleapis.com/maps/api/geocode/")
                .addConverterFactory(ToStringConverterFactory.create())
                .build();
    }

    public void reverseGeocode(final String apiKey, final LatLng location, final String language) {
        // The API key, coordinate and language all go to the service method unchanged.
        final Call<String> call = geocodingService.request(apiKey, location, language);
        Logcat.INFO.log(this, call.request().toString());
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, Response<String> response) {
                // Rebuilt from call.request() so the receiver gets the exact request sent along
                // with the caller's arguments.
                RequestInfo requestInfo = new RequestInfo(call.request(), location, language);
                if(callback != null)
                    callback.onReceive(new ResponseInfo(requestInfo, response));
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // The failure is only logged; the callback gets nothing.
                Logcat.ERROR.log(GeocodingDao.this, null, t);
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onReceive(ResponseInfo responseInfo);
    }

    /**
     * Read-only record of one query; the inner class also keeps a reference to the DAO.
     */
    public class RequestInfo {
        private final Request request;
        private final LatLng location;
        private final String language;

        public RequestInfo(Request request, LatLng location, String language) {
            this.request = request;
            this.location = location;
            this.language = language;
        }

        public String getLanguage() {
            return language;
        }

        public LatLng getLocation() {
            return location;
        }

        public Request getRequest() {
            return request;
        }
    }

    /**
     * Raw Retrofit reply together with the query that produced it.
     */
    public class ResponseInfo {
        private final RequestInfo requestInfo;
        private final Response<String> response;

        public ResponseInfo(RequestInfo requestInfo, Response<String> response) {
            this.requestInfo = requestInfo;
            this.response = response;
        }

        public RequestInfo getRequest() {
            return requestInfo;
        }

        public Response<String> getResponse() {
            return response;
        }
    }
}
