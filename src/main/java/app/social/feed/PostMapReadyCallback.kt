/*
 * Sets up the post's map once it is ready. In mode 0 it centers a fixed, non-interactive map on
 * the post's coordinates, then fills and shows the temperature marker from the post's temperature.
 * Other modes do nothing. The fragment must be a PostDetailFragment and the target its
 * PostDetailBinding, both cast without checks.
 */
package app.social.feed

import android.content.Context
import android.os.RemoteException
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import colors.TemperatureColors
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.RuntimeRemoteException
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.databinding.PostDetailBinding
import app.dispatch2.HiltContextWrapper
import units.DegreeStyle
import app.shared.TemperatureFormatter

class PostMapReadyCallback(
    private val fragment: androidx.fragment.app.Fragment,
    private val target: Any,
    private val context: Context,
    private val mode: Int,
) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        when (mode) {
            0 -> {
                val postFragment = fragment as PostDetailFragment
                // moveCamera jumps without animation and keeps the current zoom.
                googleMap.moveCamera(
                    CameraUpdateFactory.newLatLng(
                        LatLng(
                            postFragment.post.latitude,
                            postFragment.post.longitude,
                        ),
                    )
                )
                val uiSettings = googleMap.uiSettings
                // Disabling all gestures and the toolbar leaves the map as a fixed preview; a
                // RemoteException is rethrown unchecked as RuntimeRemoteException.
                try {
                    uiSettings.setAllGesturesEnabled(false)
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
                val toolbarSettings = googleMap.uiSettings
                try {
                    toolbarSettings.setMapToolbarEnabled(false)
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
                // Prefers displayTemperature and falls back to temperature; when both are null the
                // marker uses the empty drawable and no text is set.
                var displayTemperature = postFragment.post.displayTemperature
                if (displayTemperature == null) {
                    displayTemperature = postFragment.post.temperature
                }
                val binding = target as PostDetailBinding
                binding.postDetailTemperatureView.apply {
                    if (displayTemperature != null) {
                        setBackgroundResource(R.drawable.temperature_marker)
                        // The tint is applied after the background is set, so it acts on the
                        // marker drawable just loaded; the color comes from TemperatureColors for
                        // this value.
                        background?.setTint(TemperatureColors.colorFor(displayTemperature))
                        text = TemperatureFormatter(context, postFragment.sharer)
                            .format(displayTemperature, DegreeStyle.SHORT)
                    } else {
                        setBackgroundResource(R.drawable.temperature_marker_empty)
                    }
                    // The marker is shown whether or not a temperature exists.
                    visibility = View.VISIBLE
                }
                binding.lastLocationView.visibility = View.VISIBLE
            }

        }
    }
}
