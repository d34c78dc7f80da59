/*
 * Runs a Google Places nearby search around a coordinate within a radius through Retrofit. Each
 * raw HTTP reply goes, with the arguments that produced it, to one registered callback. The shared
 * instance is created by getInstance on first use. The callback must be set before the reply
 * arrives. Network failures are only logged.
 */
package mobi.cylerix.appdal.cloud.dao;

import androidx.annotation.NonNull;

import mobi.cylerix.appdal.cloud.base.RetrofitHttpClient;
import mobi.cylerix.appdal.cloud.base.ToStringConverterFactory;
import mobi.cylerix.appdal.cloud.service.PlaceSearchAPI;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.logger.Logcat;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PlaceSearchDao extends RetrofitHttpClient {
    private static PlaceSearchDao instance;
    /**
     * Proxy created once from the inherited retrofit field.
     */
    private PlaceSearchAPI placeSearchAPI = retrofit.create(PlaceSearchAPI.class);
    /**
     * Single receiver; later setCallback calls replace it.
     */
    private Callback callback;

    private PlaceSearchDao() {
    }

    public static PlaceSearchDao getInstance() {
        if (instance == null) {
            instance = new PlaceSearchDao();
        }
        return instance;
    }

    @Override
    protected Retrofit getRetrofit() {
        // A String converter returns raw JSON text. Service paths resolve under the nearbysearch/
        // base URL.
        return new Retrofit.Builder()
                .baseUrl("https://maps.googleapis.com/maps/api/place/nearbysearch/")
                .addConverterFactory(new ToStringConverterFactory())
                .build();
    }

    public void request(final String apiKey, final LatLng location, final int radius, final String language) {
        // The radius is passed to the service exactly as given, with no check or unit conversion
        // here.
        final Call<String> call = placeSearchAPI.request(apiKey, location, radius, language);
        Logcat.INFO.log(this, call.request().toString());
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, Response<String> response) {
                // The sent request is captured next to the caller's location, radius and language
                // for the receiver.
                RequestInfo requestInfo = new RequestInfo(call.request(), location, radius, language);
                if(callback != null)
                    callback.onReceive(new ResponseInfo(requestInfo, response));
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // The failure is logged only; the callback is not told.
                Logcat.ERROR.log(PlaceSearchDao.this, null, t);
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
     * Read-only record of one search.
     */
    public class RequestInfo {
        private final Request request;
        private final LatLng location;
        private final int radius;
        private final String language;

        public RequestInfo(Request request, LatLng location, int radius, String language) {
            this.request = request;
            this.location = location;
            this.radius = radius;
            this.language = language;
        }

        public String getLanguage() {
            return language;
        }

        public LatLng getLocation() {
            return location;
        }

        public int getRadius() {
            return radius;
        }

        public Request getRequest() {
            return request;
        }
    }

    /**
     * Raw Retrofit reply paired with the search that produced it.
     */
    public class ResponseInfo {
        private final RequestInfo request;
        private final Response<String> response;

        public ResponseInfo(RequestInfo request, Response<String> response) {
            this.request = request;
            this.response = response;
        }

        public RequestInfo getRequest() {
            return request;
        }

        public Response<String> getResponse() {
            return response;
        }
    }
}
