/*
 * Sits between cloud data access objects, their Realm-backed offline caches and one listener. A
 * non-empty response from a cloud source is first stored in the matching offline cache under the
 * request's location, then parsed into a model and passed to the registered Callback. Cached JSON
 * that an offline DAO hands back skips the store step and goes straight to parsing and delivery.
 * Parsing only runs while a listener is set, so results that arrive before setCallback is called
 * are saved but not delivered. Each location update is written to the offline location cache.
 */
package mobi.cylerix.appdal;

import android.location.Location;
import androidx.annotation.NonNull;

import io.realm.Realm;

import mobi.cylerix.appdal.cache.dao.OfflineFoursquarePlaceDao;
import mobi.cylerix.appdal.cache.dao.OfflineGeocoderDao;
import mobi.cylerix.appdal.cache.dao.OfflineGeocodingDao;
import mobi.cylerix.appdal.cache.dao.OfflineLocationDao;
import mobi.cylerix.appdal.cache.dao.OfflinePlaceLikelihoodDao;
import mobi.cylerix.appdal.cache.dao.OfflinePlaceSearchDao;
import mobi.cylerix.appdal.cache.dao.OfflineWorldWeatherOnlineDao;
import mobi.cylerix.appdal.cache.dao.OfflineWundergroundDao;
import mobi.cylerix.appdal.cloud.dao.FoursquarePlaceDao;
import mobi.cylerix.appdal.cloud.dao.GeocoderDao;
import mobi.cylerix.appdal.cloud.dao.GeocodingDao;
import mobi.cylerix.appdal.cloud.dao.PlaceLikelihoodDao;
import mobi.cylerix.appdal.cloud.dao.PlaceSearchDao;
import mobi.cylerix.appdal.cloud.dao.WorldWeatherOnlineDao;
import mobi.cylerix.appdal.cloud.dao.WundergroundDao;
import mobi.cylerix.appdal.model.FoursquarePlaceSearchResult;
import mobi.cylerix.appdal.model.GeocodingResult;
import mobi.cylerix.appdal.model.geocoder.GeocoderResult;
import mobi.cylerix.appdal.model.googleplacesapi.PlaceSearchResponse;
import mobi.cylerix.appdal.model.places.PlaceLikelihoodResult;
import mobi.cylerix.appdal.model.world_weather_online.WorldWeatherOnlineResult;
import mobi.cylerix.appdal.model.wunderground.WundergroundResult;
import mobi.cylerix.appdal.parsers.FoursquareJsonParser;
import mobi.cylerix.appdal.parsers.GeocoderJsonParser;
import mobi.cylerix.appdal.parsers.GeocodingJsonParser;
import mobi.cylerix.appdal.parsers.PlaceLikelihoodJsonParser;
import mobi.cylerix.appdal.parsers.PlaceSearchJsonParser;
import mobi.cylerix.appdal.parsers.WorldWeatherOnlineJsonParser;
import mobi.cylerix.appdal.parsers.WundergroundJsonParser;
import mobi.cylerix.commonandroid.logger.Logcat;
import mobi.cylerix.commonandroid.manager.MyLocationManager;

public class DataController
        implements GeocodingDao.Callback,
                PlaceSearchDao.Callback,
                FoursquarePlaceDao.Callback,
                WundergroundDao.Callback,
                WorldWeatherOnlineDao.Callback,
                OfflineGeocodingDao.Callback,
                OfflinePlaceSearchDao.Callback,
                OfflineFoursquarePlaceDao.Callback,
                OfflineWundergroundDao.Callback,
                OfflineWorldWeatherOnlineDao.Callback,
                MyLocationManager.LocationCallback,
                GeocoderDao.Callback,
                OfflineGeocoderDao.Callback,
                PlaceLikelihoodDao.Callback,
                OfflinePlaceLikelihoodDao.Callback
{
    /**
     * Created on the first getInstance call and reused after that; the constructor is public, so
     * instances built directly with new are separate objects from this one.
     */
    private static DataController instance = null;
    private OfflineGeocodingDao offlineGeocodingDao;
    private OfflinePlaceSearchDao offlinePlaceSearchDao;
    private OfflineFoursquarePlaceDao offlineFoursquarePlaceDao;
    private OfflineWundergroundDao offlineWundergroundDao;
    private OfflineWorldWeatherOnlineDao offlineWorldWeatherOnlineDao;
    private OfflineLocationDao offlineLocationDao;
    private OfflineGeocoderDao offlineGeocoderDao;
    private OfflinePlaceLikelihoodDao offlinePlaceLikelihoodDao;

    private GeocodingJsonParser geocodingJsonParser;
    private PlaceSearchJsonParser placeSearchJsonParser;
    private FoursquareJsonParser foursquareJsonParser;
    private WundergroundJsonParser wundergroundJsonParser;
    private WorldWeatherOnlineJsonParser worldWeatherOnlineJsonParser;
    private GeocoderJsonParser geocoderJsonParser;
    private PlaceLikelihoodJsonParser placeLikelihoodJsonParser;

    private Callback callback;

    public static DataController getInstance() {
        if (instance == null) {
            instance = new DataController();
        }
        return instance;
    }

    /**
     * Each offline DAO is fetched with a Realm default instance and given this object as its
     * callback, so cached JSON flows back through the onReceive...Json methods. The location DAO
     * only receives writes and gets no callback. The parsers are created once here and reused for
     * every response, cloud or cached.
     */
    public DataController() {
        offlineGeocodingDao = OfflineGeocodingDao.getInstance(Realm.getDefaultInstance());
        offlineGeocodingDao.setCallback(this);

        offlinePlaceSearchDao = OfflinePlaceSearchDao.getInstance(Realm.getDefaultInstance());
        offlinePlaceSearchDao.setCallback(this);

        offlineFoursquarePlaceDao = OfflineFoursquarePlaceDao.getInstance(Realm.getDefaultInstance());
        offlineFoursquarePlaceDao.setCallback(this);

        offlineWundergroundDao = OfflineWundergroundDao.getInstance(Realm.getDefaultInstance());
        offlineWundergroundDao.setCallback(this);

        offlineWorldWeatherOnlineDao = OfflineWorldWeatherOnlineDao.getInstance(Realm.getDefaultInstance());
        offlineWorldWeatherOnlineDao.setCallback(this);

        offlineLocationDao = OfflineLocationDao.getInstance(Realm.getDefaultInstance());

        offlineGeocoderDao = OfflineGeocoderDao.getInstance(Realm.getDefaultInstance());
        offlineGeocoderDao.setCallback(this);

        offlinePlaceLikelihoodDao = OfflinePlaceLikelihoodDao.getInstance(Realm.getDefaultInstance());
        offlinePlaceLikelihoodDao.setCallback(this);

        geocodingJsonParser = new GeocodingJsonParser();
        placeSearchJsonParser = new PlaceSearchJsonParser();
        foursquareJsonParser = new FoursquareJsonParser();
        wundergroundJsonParser = new WundergroundJsonParser();
        worldWeatherOnlineJsonParser = new WorldWeatherOnlineJsonParser();
        geocoderJsonParser = new GeocoderJsonParser();
        placeLikelihoodJsonParser = new PlaceLikelihoodJsonParser();
    }

    /**
     * Parsing happens only when a listener is present; with no callback the data is dropped after
     * whatever caching the caller already did. The parsed array is forwarded without a null check.
     */
    private void notifyFoursquareCallback(String data) {
        if (callback != null) {
            FoursquarePlaceSearchResult[] res = foursquareJsonParser.apply(data);
            callback.onFoursquareResult(res);
        }
    }

    private void notifyGeocoderCallback(String data) {
        if (callback != null) {
            GeocoderResult res = geocoderJsonParser.apply(data);
            callback.onGeocoderResult(res);
        }
    }

    private void notifyPlaceLikelihoodCallback(String data) {
        if (callback != null) {
            PlaceLikelihoodResult res = placeLikelihoodJsonParser.apply(data);
            callback.onPlaceLikelihoodResult(res);
        }
    }

    /**
     * Same pattern as the Foursquare helper: parse only when a listener exists, then forward the
     * array as the parser returned it.
     */
    private void notifyGeocodingCallback(String data) {
        if (callback != null) {
            GeocodingResult[] res = geocodingJsonParser.apply(data);
            callback.onGeocodingResult(res);
        }
    }

    private void notifyPlaceSearchCallback(String data) {
        if (callback != null) {
            PlaceSearchResponse res = placeSearchJsonParser.apply(data);
            callback.onPlaceSearchResult(res);
        }
    }

    /**
     * The parsed result is delivered to the listener whether or not its data carries an error, and
     * even when the parser returned null.
     */
    private void notifyWorldWeatherOnlineCallback(String data) {
        if (callback != null) {
            WorldWeatherOnlineResult res = worldWeatherOnlineJsonParser.apply(data);
            if (res != null && res.getData() != null) {
                res.getData().getError();
            }
            callback.onWorldWeatherOnlineResult(res);
        }
    }

    /**
     * Unlike the other notify helpers, this one filters. A null result or a null response delivers
     * nothing. A response that carries an error is only logged. The listener therefore only
     * receives results whose response reports no error.
     */
    private void notifyWundergroundCallback(String data) {
        if (callback != null) {
            WundergroundResult res = wundergroundJsonParser.apply(data);
            if (res != null && res.getResponse() != null) {
                mobi.cylerix.appdal.model.wunderground.Error error = res.getResponse().getError();
                if (error != null) {
                    Logcat.ERROR.log(this, "WundergroundService error: type = " + error.getType() + ", description = " + error.getDescription());
                }
                else {
                    callback.onWundergroundResult(res);
                }
            }
        }
    }

    @Override
    public void onAvailable() {

    }

    /**
     * Every reported fix is written to the offline location cache as it arrives; unlike
     * LocationFilter, no time, distance or accuracy check happens here.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        offlineLocationDao.save(location);
    }

    @Override
    public void onLosing() {

    }

    /**
     * Cloud path. The HTTP body is read, and only a non-null, non-empty body is cached, keyed by
     * the request's location, before it is parsed and delivered. An empty body produces neither a
     * cache entry nor a callback. Because caching comes before notify, the data is stored even
     * when no listener is set.
     */
    @Override
    public void onReceive(FoursquarePlaceDao.ResponseInfo responseInfo) {
        String data = responseInfo.getResponse().body();
        if (data != null && !data.isEmpty()) {
            offlineFoursquarePlaceDao.save(responseInfo.getRequest().getLocation(), data);
            notifyFoursquareCallback(data);
        }
    }

    @Override
    public void onReceive(GeocoderDao.ResponseInfo responseInfo) {
        // The geocoder response is already a string rather than an HTTP response whose body must
        // be read, but the same empty check and save-then-notify order applies.
        String data = responseInfo.getResponse();
        if (data != null && !data.isEmpty()) {
            offlineGeocoderDao.save(responseInfo.getRequest().getLocation(), data);
            notifyGeocoderCallback(data);
        }
    }

    @Override
    public void onReceive(PlaceLikelihoodDao.ResponseInfo responseInfo) {
    }

    /**
     * Same flow as the Foursquare handler: skip empty bodies, cache by request location, then
     * parse and notify.
     */
    @Override
    public void onReceive(GeocodingDao.ResponseInfo responseInfo) {
        String data = responseInfo.getResponse().body();
        if (data != null && !data.isEmpty()) {
            offlineGeocodingDao.save(responseInfo.getRequest().getLocation(), data);
            notifyGeocodingCallback(data);
        }
    }

    @Override
    public void onReceive(PlaceSearchDao.ResponseInfo responseInfo) {
        String data = responseInfo.getResponse().body();
        if (data != null && !data.isEmpty()) {
            offlinePlaceSearchDao.save(responseInfo.getRequest().getLocation(), data);
            notifyPlaceSearchCallback(data);
        }
    }

    /**
     * The body is cached before notify runs, so a World Weather Online payload that contains an
     * error is still stored offline.
     */
    @Override
    public void onReceive(WorldWeatherOnlineDao.ResponseInfo responseInfo) {
        String data = responseInfo.getResponse().body();
        if (data != null && !data.isEmpty()) {
            offlineWorldWeatherOnlineDao.save(responseInfo.getRequest().getLocation(), data);
            notifyWorldWeatherOnlineCallback(data);
        }
    }

    /**
     * The body is saved before the error check in notifyWundergroundCallback runs, so error
     * responses are cached too, even though they never reach the listener.
     */
    @Override
    public void onReceive(WundergroundDao.ResponseInfo responseInfo) {
        String data = responseInfo.getResponse().body();
        if (data != null && !data.isEmpty()) {
            offlineWundergroundDao.save(responseInfo.getRequest().getLocation(), data);
            notifyWundergroundCallback(data);
        }
    }

    /**
     * Offline path. JSON read back from the cache is parsed and delivered without being saved
     * again, and without the empty check that the cloud handlers apply.
     */
    @Override
    public void onReceiveFoursquareJson(String data) {
        notifyFoursquareCallback(data);
    }

    @Override
    public void onReceiveGeocoderJson(String data) {
        notifyGeocoderCallback(data);
    }

    @Override
    public void onReceiveGeocodingJson(String data) {
        notifyGeocodingCallback(data);
    }

    @Override
    public void onReceivePlaceLikelihoodJson(String data) {
        notifyPlaceLikelihoodCallback(data);
    }

    @Override
    public void onReceivePlaceSearchJson(String data) {
        notifyPlaceSearchCallback(data);
    }

    @Override
    public void onReceiveWorldWeatherOnlineJson(String data) {
        notifyWorldWeatherOnlineCallback(data);
    }

    @Override
    public void onReceiveWundergroundJson(String data) {
        notifyWundergroundCallback(data);
    }


    /**
     * Only one listener is held, and a later call replaces the earlier one. Passing null stops
     * parsing and delivery, while the cloud handlers keep caching responses.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Has one method per data source; each one receives that source's parser output.
     * onWundergroundResult is only called for responses that report no error.
     */
    public interface Callback {
        void onFoursquareResult(FoursquarePlaceSearchResult[] data);
        void onGeocoderResult(GeocoderResult data);
        void onPlaceLikelihoodResult(PlaceLikelihoodResult data);
        void onGeocodingResult(GeocodingResult[] data);
        void onPlaceSearchResult(PlaceSearchResponse data);
        void onWorldWeatherOnlineResult(WorldWeatherOnlineResult data);
        void onWundergroundResult(WundergroundResult data);
    }
}
