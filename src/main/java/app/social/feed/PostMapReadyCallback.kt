package app.social.feed

import android.content.Context
import android.os.RemoteException
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import colors.TemperatureColors
import com.google.android.gms.dynamic.DeferredLifecycleHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.RuntimeRemoteException
import databinding.PostDetailBinding
import app.dispatch2.HiltContextWrapper
import units.DegreeStyle
import app.shared.TemperatureFormatter

class PostMapReadyCallback(
    private val fragment: androidx.fragment.app.w_2,
    private val target: Any,
    private val context: Context,
    private val mode: Int,
) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        // Mode 0 serves PostDetailFragment with a PostDetailBinding target; other modes serve
        // PostDetailDialog with a MapView target.
        when (mode) {
            0 -> {
                val postFragment = fragment as PostDetailFragment
                // Centres on the post location and keeps the current zoom.
                googleMap.c(
                    CameraUpdateFactory.newLatLng(
                        LatLng(
                            postFragment.post.latitude,
                            postFragment.post.longitude,
                        ),
                    )
                )
                val uiSettings = googleMap.uiSettings
                // RemoteException from the map service is rethrown unchecked as
                // RuntimeRemoteException.
                try {
                    uiSettings.a.n()
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
                val uiSettings1 = googleMap.uiSettings
                try {
                    uiSettings1.a.H()
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
                // displayTemperature takes precedence; the raw temperature is the fallback.
                var displayTemperature = postFragment.post.displayTemperature
                if (displayTemperature == null) {
                    displayTemperature = postFragment.post.temperature
                }
                val binding = target as PostDetailBinding
                (binding.postDetailTemperatureView as AppCompatTextView).apply {
                    // With no temperature the view is still shown, using the other background with
                    // its text left unchanged.
                    if (displayTemperature != null) {
                        setBackgroundResource(2131231489)
                        background?.setTint(TemperatureColors.colorFor(displayTemperature))
                        text = TemperatureFormatter(context, postFragment.settings)
                            .format(displayTemperature, DegreeStyle.SHORT)
                    } else {
                        setBackgroundResource(2131231488)
                    }
                    visibility = View.VISIBLE
                }
                (binding.lastLocationView as ImageView).visibility = View.VISIBLE
            }

            else -> {
                val dialog = fragment as PostDetailDialog
                // The dialog map centres on the post at zoom level 4.
                googleMap.c(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            dialog.post.latitude,
                            dialog.post.longitude,
                        ), 4f,
                    )
                )
                val mapView = target as MapView
                // Drives the map view's deferred lifecycle before entering ambient mode
                val lifecycleHelper: DeferredLifecycleHelper = mapView.b
                lifecycleHelper.i(null, p6.e_2(lifecycleHelper, 1))
                mapView.onEnterAmbient(null)
                // 8dp in pixels, e.g. 24 px at density 3.0.
                val margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f,
                    (context as HiltContextWrapper).resources.displayMetrics,
                ).toInt()
                // -1 is MATCH_PARENT for both width and height.
                val layoutParams = ViewGroup.MarginLayoutParams(-1, -1)
                layoutParams.setMargins(margin, margin, margin, margin)
                // Index 0 puts the map beneath the container's other children; nothing is added
                // when binding is null.
                dialog.binding?.mapContainer?.addView(mapView, 0, layoutParams)
                dialog.binding?.photoPlaceholderView?.visibility = View.GONE
                var displayTemperature = dialog.post.displayTemperature
                if (displayTemperature == null) {
                    displayTemperature = dialog.post.temperature
                }
                dialog.binding?.let {
                    it.postDetailTemperatureView.apply {
                        if (displayTemperature != null) {
                            setBackgroundResource(2131231489)
                            background?.setTint(TemperatureColors.colorFor(displayTemperature))
                            text = TemperatureFormatter(context, dialog.settings)
                                .format(displayTemperature, DegreeStyle.SHORT)
                        } else {
                            setBackgroundResource(2131231488)
                        }
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
