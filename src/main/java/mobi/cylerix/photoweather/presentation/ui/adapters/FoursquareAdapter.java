/*
 * Fills a two-line list with nearby Foursquare venues. The constructor picks one coordinate,
 * taking the user-chosen session location first and the device's last known location second. It
 * then asks both the offline Realm-backed DAO and the cloud DAO for places around that coordinate.
 * Rows are never built in the constructor. They are built in update(), the
 * FoursquareProvider.Observer callback, which is attached through DataProviderHelper when a
 * DataSetObserver registers and detached when one unregisters.
 */
package mobi.cylerix.photoweather.presentation.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.location.Location;

import io.realm.Realm;

import java.util.Locale;

import mobi.cylerix.appdal.cache.dao.OfflineFoursquarePlaceDao;
import mobi.cylerix.appdal.cloud.dao.FoursquarePlaceDao;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.appdal.model.FoursquarePlaceSearchResult;
import mobi.cylerix.appdal.providers.DataProviderHelper;
import mobi.cylerix.appdal.providers.FoursquareProvider;
import mobi.cylerix.appdal.providers.Observable;
import mobi.cylerix.commonandroid.manager.MyLocationManagerProvider;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Session;

public class FoursquareAdapter extends TwoLineAdapter implements FoursquareProvider.Observer {

    private Session session;

    public FoursquareAdapter(Context context) {
        super(context);
        // Per-change notification is off, so update() can clear the list and add every row before
        // notifying once at the end.
        setNotifyOnChange(false);
        WeatherShotApplication weatherShotApplication = (WeatherShotApplication) context.getApplicationContext();
        WeatherShotApplication app = (WeatherShotApplication) context.getApplicationContext();
        // Picks the English language code when the setting asks for English names only, and the
        // device default language code otherwise; the cloud search receives it.
        String language = app.getSettings().isEnglishNamesOnly() ?
                Locale.ENGLISH.getLanguage() : Locale.getDefault().getLanguage();
        session = weatherShotApplication.getSession();

        // If neither source yields a location, coordinate stays null, no request is sent and the
        // list stays empty.
        LatLng coordinate = null;
        if (session.isLocationFromUser()) {
            coordinate = new LatLng(session.getLatitude(), session.getLongitude());
        } else {
            // This cast requires the application object to implement MyLocationManagerProvider.
            Location lastKnownLocation = ((MyLocationManagerProvider) context.getApplicationContext())
                    .getMyLocationManager().getLastKnowLocation();
            if (lastKnownLocation != null) {
                coordinate = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            }
        }

        if (coordinate != null) {
            OfflineFoursquarePlaceDao offlinePlacesDao = OfflineFoursquarePlaceDao.getInstance(Realm.getDefaultInstance());
            offlinePlacesDao.request(coordinate);

            FoursquarePlaceDao foursquarePlaceDao = FoursquarePlaceDao.getInstance();
            foursquarePlaceDao.nearbySearchQuery(
                    context.getString(R.string.foursquare_client_id),
                    context.getString(R.string.foursquare_client_secret),
                    coordinate, 100, 8, language);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Runs on every registration and is paired with unbind in unregisterDataSetObserver, so
        // results reach update() only while a view is observing.
        DataProviderHelper.bind(this);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        DataProviderHelper.unbind(this);
    }

    @Override
    public void update(Observable<FoursquareProvider.Observer, FoursquarePlaceSearchResult[]> obj, FoursquarePlaceSearchResult[] data) {
        // Clearing first drops rows from the previous result; null data leaves the list empty but
        // still notifies.
        clear();
        if (data != null) {
            for (FoursquarePlaceSearchResult place : data) {
                String line1 = place.getName();
                // For example, category "Cafe" and distance 120 give the second line "Cafe, 120m".
                String line2 = place.getCategoryName() + ", " + place.getDistance() + "m";
                add(new ModelHolder(line1, line2));
            }
        }
        notifyDataSetChanged();
    }

}
