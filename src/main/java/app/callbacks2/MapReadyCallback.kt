package app.callbacks2

import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import app.social.feed.PostLocationMap

class MapReadyCallback(mode: Int, data: Any?, target: Any?) : OnMapReadyCallback {
    val mode: Int
    val data: Any?
    val target: Any?

    init {
        this.mode = mode
        this.data = data
        this.target = target
    }

    override fun onMapReady(googleMap: GoogleMap) {
        when(mode) {
            else -> {
                val postMap = data as PostLocationMap
                postMap.map = googleMap
                googleMap.setOnMapClickListener(null)
                if (postMap.latitude != 0.0 && postMap.longitude != 0.0) {
                    googleMap.moveCamera(
                        CameraUpdateFactory.newLatLng(
                            LatLng(
                                postMap.latitude,
                                postMap.longitude
                            )
                        )
                    )
                }
                (target as MapView).setVisibility(View.VISIBLE)
            }
        }
    }
}
