/*
 * Requests weather data for a coordinate from the Wunderground API through Retrofit. It reports
 * through a Callback that receives only successful replies and an OnCompleteListener that learns
 * the outcome of each request. Non-2xx replies and network failures skip the Callback and only
 * produce onComplete(false). Both hooks sit on the shared instance from getInstance, so each
 * setter replaces the earlier hook for all callers.
 */
package mobi.cylerix.appdal.cloud.dao;

import androidx.annotation.NonNull;

import mobi.cylerix.appdal.cloud.base.RetrofitHttpClient;
import mobi.cylerix.appdal.cloud.base.ToStringConverterFactory;
import mobi.cylerix.appdal.cloud.service.WundergroundService;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.logger.Logcat;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WundergroundDao extends RetrofitHttpClient {
    private static WundergroundDao instance;
    private WundergroundService wundergroundService = retrofit.create(WundergroundService.class);
    private Callback callback;
    /**
     * Outcome hook, separate from callback so failures can be observed even though they carry no
     * data.
     */
    private OnCompleteListener listener;

    private WundergroundDao() {
    }

    public static WundergroundDao getInstance() {
        if (instance == null) {
            instance = new WundergroundDao();
        }
        return instance;
    }

    @Override
    protected Retrofit getRetrofit() {
        // The String converter returns bodies as raw text. Service paths resolve under the api/
        // base URL.
        return new Retrofit.Builder()
                .baseUrl("https://api.wunderground.com/api/")
                .addConverterFactory(ToStringConverterFactory.create())
                .build();
    }

    public void request(final String apiKey, final LatLng location, final String language, final String conditions) {
        // Latitude and longitude are passed as separate values, and the conditions argument goes
        // through unchanged.
        final Call<String> call = (
                wundergroundService.request(apiKey, location.getLat(), location.getLng(), language, conditions)
        );
        Logcat.INFO.log(this, call.request().toString());
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Only HTTP 2xx replies count as success and are delivered.
                if(response.isSuccessful()) {
                    RequestInfo requestInfo = new RequestInfo(call.request(), location, language, conditions);
                    // The callback runs first, so a listener hearing true knows the data was
                    // already handed over.
                    if(WundergroundDao.this.callback != null)
                        WundergroundDao.this.callback.onReceive(new ResponseInfo(requestInfo, response));
                    if(listener != null)
                        listener.onComplete(true);
                } else if(listener != null) {
                    // Non-2xx status: failure is reported and the body is not delivered.
                    listener.onComplete(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Transport failure is logged, then reported as false.
                Logcat.ERROR.log(WundergroundDao.this, null, t);
                if(listener != null)
                    listener.onComplete(false);
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public interface Callback {
        void onReceive(ResponseInfo responseInfo);
    }

    /**
     * When set, it fires exactly once per request: true for 2xx, false otherwise.
     */
    public interface OnCompleteListener {
        void onComplete(boolean success);
    }

    /**
     * Read-only record of the arguments of one request and the request actually sent.
     */
    public class RequestInfo {
        private final Request request;
        private final LatLng location;
        private final String language;
        private final String conditions;

        public RequestInfo(Request request, LatLng location, String language, String conditions) {
            this.request = request;
            this.location = location;
            this.language = language;
            this.conditions = conditions;
        }

        public String getConditions() {
            return conditions;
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
     * Successful raw reply paired with its query.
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
