/*
 * Fetches weather data for a location and date range from the World Weather Online premium API. It
 * reports through two independent hooks: a Callback that receives successful replies, and an
 * OnCompleteListener told whether the request succeeded. Only 2xx replies reach the Callback.
 * Non-2xx replies and network failures only produce onComplete(false). Both hooks live on the
 * shared instance, so setting either one replaces it for every caller.
 */
package mobi.cylerix.appdal.cloud.dao;

import androidx.annotation.NonNull;

import java.util.Date;

import mobi.cylerix.appdal.cloud.base.RetrofitHttpClient;
import mobi.cylerix.appdal.cloud.base.ToStringConverterFactory;
import mobi.cylerix.appdal.cloud.service.WorldWeatherOnlineService;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.appdal.common.model.WorldWeatherOnlineDate;
import mobi.cylerix.commonandroid.logger.Logcat;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WorldWeatherOnlineDao extends RetrofitHttpClient {
    private static WorldWeatherOnlineDao instance;
    private WorldWeatherOnlineService worldWeatherOnlineService = retrofit.create(WorldWeatherOnlineService.class);
    private Callback callback;
    /**
     * Optional success/failure hook, kept apart from callback so callers can react to failures
     * that carry no data.
     */
    private OnCompleteListener listener;

    private WorldWeatherOnlineDao() {
    }

    public static WorldWeatherOnlineDao getInstance() {
        if (instance == null) {
            instance = new WorldWeatherOnlineDao();
        }
        return instance;
    }

    @Override
    protected Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl("https://api.worldweatheronline.com/premium/v1/")
                .addConverterFactory(ToStringConverterFactory.create())
                .build();
    }

    public void request(final String apiKey, final LatLng location, final Date date, final Date endDate) {
        // Both dates are converted by WorldWeatherOnlineDate.from before sending, and the response
        // format is fixed to json.
        final Call<String> call = worldWeatherOnlineService.request(apiKey, location, WorldWeatherOnlineDate.from(date), WorldWeatherOnlineDate.from(endDate), "json");
        Logcat.INFO.log(this, call.request().toString());
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // isSuccessful is true only for HTTP 2xx statuses. Other statuses skip the
                // callback.
                if(response.isSuccessful()) {
                    RequestInfo requestInfo = new RequestInfo(call.request(), location, date, endDate);
                    // The callback runs before the listener reports true, so by then any data has
                    // already been handed over.
                    if(WorldWeatherOnlineDao.this.callback != null)
                        WorldWeatherOnlineDao.this.callback.onReceive(new ResponseInfo(requestInfo, response));
                    if(listener != null)
                        listener.onComplete(true);
                } else if(listener != null) {
                    // A non-2xx reply reports failure without delivering the body.
                    listener.onComplete(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Uses the two-argument log overload, unlike the other DAOs here. The listener is
                // then told false.
                Logcat.ERROR.log(WorldWeatherOnlineDao.this, t);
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
     * When set, it is called exactly once per request: true for a 2xx reply, and false for any
     * other status or a transport failure.
     */
    public interface OnCompleteListener {
        void onComplete(boolean success);
    }

    /**
     * Keeps the caller's original Date objects, not their converted query form.
     */
    public class RequestInfo {
        private final Request request;
        private final LatLng location;
        private final Date date;
        private final Date endDate;

        public RequestInfo(Request request, LatLng location, Date date, Date endDate) {
            this.request = request;
            this.location = location;
            this.date = date;
            this.endDate = endDate;
        }

        public Date getDate() {
            return date;
        }

        public Date getEndDate() {
            return endDate;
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
