/*
 * Screens location fixes from the application's MyLocationManager and forwards acceptable ones to
 * a single Callback. isBetterLocation compares each incoming fix with the manager's last location
 * by time, distance and accuracy. When a network becomes available, the manager's best last
 * location is pushed to the listener without that filtering.
 */
package mobi.cylerix.appdal;

import android.content.Context;
import android.location.Location;
import android.net.NetworkInfo;
import androidx.annotation.NonNull;

import mobi.cylerix.commonandroid.helper.LocationHelper;
import mobi.cylerix.commonandroid.logger.Logcat;
import mobi.cylerix.commonandroid.manager.MyLocationManager;
import mobi.cylerix.commonandroid.manager.MyLocationManagerProvider;
import mobi.cylerix.commonandroid.manager.MyNetworkManager;

public class LocationFilter
        implements MyLocationManager.LocationCallback, MyNetworkManager.NetworkCallback {
    protected MyLocationManager myLocationManager;
    private Callback callback;

    /**
     * The application context must implement MyLocationManagerProvider; otherwise this cast throws
     * ClassCastException.
     */
    public LocationFilter(Context context) {
        myLocationManager = ((MyLocationManagerProvider)context.getApplicationContext()).getMyLocationManager();
    }

    @Override
    public void onAvailable() {
    }

    @Override
    public void onAvailable(NetworkInfo networkInfo) {
        // getBestLastLocation is read twice, once for the null check and once for delivery.
        if (myLocationManager.getBestLastLocation() != null && callback != null) {
            callback.onFoundLocation(myLocationManager.getBestLastLocation());
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (isBetterLocation(location)) {
            Logcat.INFO.log(this, "founded location: accepted");
            if (callback != null) {
                callback.onFoundLocation(location);
            }
        }
        else {
            Logcat.INFO.log(this, "founded location: not accepted");
        }
    }

    @Override
    public void onLosing() {

    }

    @Override
    public void onLosing(NetworkInfo networkInfo) {

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Compares against getLastLocation, not the best last location. A fix older than that location
     * is always rejected. Take a previous accuracy of 10 m: a fix 50 m away with an accuracy of 60
     * m is rejected because it lies within its own accuracy radius. The same fix with an accuracy
     * of 40 m is accepted. A move of exactly 100 m does not count as a jump.
     */
    private boolean isBetterLocation(Location foundedLocation) {
        if (foundedLocation == null) {
            return false;
        }
        boolean isBetter = false;
        Location currentBestLocation = myLocationManager.getLastLocation();
        if (currentBestLocation == null) {
            isBetter = true;
        }
        else {
            long timeDelta = foundedLocation.getTime() - currentBestLocation.getTime();
            float distanceDelta = LocationHelper.INSTANCE.distanceBetween(foundedLocation, currentBestLocation);
            float accuracyDelta = foundedLocation.getAccuracy() - currentBestLocation.getAccuracy();

            if (timeDelta < 0) {
                return false;
            }
            // a move of more than 100 m is always accepted
            if (distanceDelta > 100) {
                return true;
            }
            // within the accuracy radius of the previous fix only a more accurate fix wins
            if (distanceDelta <= currentBestLocation.getAccuracy()) {
                return (accuracyDelta < 0);
            }
            if (accuracyDelta < 0) {
                return true;
            }
            if (distanceDelta <= foundedLocation.getAccuracy()) {
                return false;
            }
            return true;
        }
        return isBetter;
    }

    public interface Callback {
        void onFoundLocation(Location location);
    }
}
