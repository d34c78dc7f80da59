/*
 * Starts offline-cache lookups for one coordinate by calling request on several DAO singletons
 * obtained from the same Realm.
 */
package mobi.cylerix.photoweather.helpers;

import io.realm.Realm;

import mobi.cylerix.appdal.cache.dao.OfflineFoursquarePlaceDao;
import mobi.cylerix.appdal.cache.dao.OfflineGeocoderDao;
import mobi.cylerix.appdal.cache.dao.OfflineWorldWeatherOnlineDao;
import mobi.cylerix.appdal.cache.dao.OfflineWundergroundDao;
import mobi.cylerix.appdal.common.model.LatLng;

public class OfflineRequestHelper {

    /**
     * Current weather pairs the Wunderground DAO with geocoder and Foursquare place requests; past
     * weather below swaps in the WorldWeatherOnline DAO and keeps the other two.
     */
    public static void requestLocalWeather(Realm realm, LatLng latLng) {
        OfflineWundergroundDao.getInstance(realm).request(latLng);
        OfflineGeocoderDao.getInstance(realm).request(latLng);
        OfflineFoursquarePlaceDao.getInstance(realm).request(latLng);
    }

    public static void requestPastWeather(Realm realm, LatLng latLng) {
        OfflineWorldWeatherOnlineDao.getInstance(realm).request(latLng);
        OfflineGeocoderDao.getInstance(realm).request(latLng);
        OfflineFoursquarePlaceDao.getInstance(realm).request(latLng);
    }

}
