/*
 * Sends a nearby-venue query to the Foursquare v2 API through Retrofit and passes each HTTP reply,
 * together with the arguments that produced it, to one registered callback. getInstance creates a
 * single shared object on first use, and its service proxy comes from the inherited retrofit
 * field. A callback must be set before the reply arrives, or the reply is dropped. Bodies stay raw
 * Strings that callers parse. Transport failures are only logged and never reach the callback.
 */
package mobi.cylerix.appdal.cloud.dao;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.cylerix.appdal.cloud.base.RetrofitHttpClient;
import mobi.cylerix.appdal.cloud.base.ToStringConverterFactory;
import mobi.cylerix.appdal.cloud.service.FoursquarePlaceService;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.logger.Logcat;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FoursquarePlaceDao extends RetrofitHttpClient {
    private static FoursquarePlaceDao instance;
    /**
     * Created once per instance from the inherited retrofit field; every query goes through this
     * proxy.
     */
    private FoursquarePlaceService foursquarePlaceService = retrofit.create(FoursquarePlaceService.class);
    /**
     * Only one receiver is held. Each setCallback replaces the previous one, and null means
     * replies are silently dropped.
     */
    private Callback callback;

    private FoursquarePlaceDao() {
    }

    public static FoursquarePlaceDao getInstance() {
        if (instance == null) {
            instance = new FoursquarePlaceDao();
        }
        return instance;
    }

    @Override
    protected Retrofit getRetrofit() {
        // The string converter makes the body arrive unparsed as Call<String>. Relative service
        // paths resolve against the v2 base URL, which must keep its trailing slash.
        return new Retrofit.Builder()
                .baseUrl("https://api.foursquare.com/v2/")
                .addConverterFactory(ToStringConverterFactory.create())
                .build();
    }

    public void nearbySearchQuery(final String clientId, final String clientSecret, final LatLng location, final int radius, final int limit, final String language) {
        // The last argument is today's date as eight Latin digits: year, month,
        // day. "checkin" is always sent as a fixed value.
        final Call<String> call = foursquarePlaceService.request(clientId, clientSecret, location, radius, limit, language, "checkin", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        // Logs the fully built request before it is queued.
        Logcat.INFO.log(this, call.request().toString());
        // enqueue returns at once. Retrofit performs the call in the background and then invokes
        // exactly one of the two methods below.
        call.enqueue(new retrofit2.Callback<String>() {
            // Retrofit calls this for any HTTP status, so error replies such as 4xx or 5xx also
            // reach the callback. Receivers must check response.isSuccessful() themselves.
            @Override
            public void onResponse(@NonNull Call<String> call, Response<String> response) {
                // call.request() gives the exact URL that was sent, so the receiver sees it next
                // to the original arguments.
                RequestInfo requestInfo = new RequestInfo(call.request(), location, radius, limit, language);
                if(callback != null)
                    callback.onReceive(new ResponseInfo(requestInfo, response));
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Network or conversion failure: the error is logged only, and the callback is not
                // told.
                Logcat.ERROR.log(FoursquarePlaceDao.this, null, t);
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
     * Read-only record of one query. As a non-static inner class, each instance also holds a
     * reference to the enclosing DAO.
     */
    public class RequestInfo {
        private final Request request;
        private final LatLng location;
        private final int radius;
        private final int limit;
        private final String language;

        public RequestInfo(Request request, LatLng location, int radius, int limit, String language) {
            this.request = request;
            this.location = location;
            this.radius = radius;
            this.limit = limit;
            this.language = language;
        }

        public String getLanguage() {
            return language;
        }

        public int getLimit() {
            return limit;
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
     * Pairs a query record with its raw Retrofit reply, including status, headers and String body.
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
