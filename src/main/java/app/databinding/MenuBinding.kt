/*
 * Inflates fragment_image_info_dialog and finds each view by id once, when the binding is built.
 * Several properties are second names for a view already found rather than separate lookups:
 * upButton is toolbar, mapView is map, postPickerSavingProgressBar is progress, fabSecondary is
 * fabEditor and menuButton is fabMenu. A change made through either name therefore shows on the
 * same view. inflate is the only public way to build one.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.github.clans.fab.FloatingActionMenu
import com.google.android.gms.maps.MapView
import mobi.cylerix.photoweather.R

/** The views of the fragment_image_info_dialog layout (its view binding), under each name that the photo-details code reads. */
class MenuBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val upButton: Toolbar = toolbar
    val backgroundBlur: ImageView = root.findViewById(R.id.backgroundBlur)
    val imageView: ImageView = root.findViewById(R.id.imageView)
    val textureView: TextureView = root.findViewById(R.id.textureView)
    val detailsContainer: View = root.findViewById(R.id.detailsContainer)
    val detailsText: TextView = root.findViewById(R.id.detailsText)
    val mapContainer: View = root.findViewById(R.id.mapContainer)
    /**
     * As with any Google Maps MapView, this view only draws once the host forwards its lifecycle
     * calls to it.
     */
    val map: MapView = root.findViewById(R.id.map)
    val mapView: MapView = map
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val postPickerSavingProgressBar: ProgressBar = progress
    val fabEditor: View = root.findViewById(R.id.fabEditor)
    val fabSecondary: View = fabEditor
    val fabMenu: FloatingActionMenu = root.findViewById(R.id.fabMenu)
    val menuButton: FloatingActionMenu = fabMenu
    val btnShare: View = root.findViewById(R.id.btnShare)
    val btnCloud: View = root.findViewById(R.id.btnCloud)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            MenuBinding(inflater.inflate(R.layout.fragment_image_info_dialog, parent, attachToParent))
    }
}
