/*
 * Once the map is ready, it centres the camera on the given location and drops a marker titled
 * "I'M HERE" there. It then hides the map toolbar and turns off every gesture, so the map acts as
 * a fixed preview.
 */
package app.ui

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.RuntimeRemoteException

import android.os.RemoteException

class HereMarkerMapCallback(
    val location: LatLng,
) : OnMapReadyCallback {

    override fun onMapReady(map: GoogleMap) {

        map.moveCamera(CameraUpdateFactory.newLatLng(location))
        map.addMarker(
            MarkerOptions()
                .position(location)
                .title("I'M HERE")
        )

        // A RemoteException from a settings call is rethrown wrapped in the unchecked
        // RuntimeRemoteException, so it leaves onMapReady.
        try {
            map.uiSettings.isMapToolbarEnabled = false
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        try {
            map.uiSettings.setAllGesturesEnabled(false)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

}
