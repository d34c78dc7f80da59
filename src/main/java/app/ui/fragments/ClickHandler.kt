package app.ui.fragments

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import app.ui.SocialDetailDialog
import app.workspace.SkinCatalogFragment
import ee.ConfirmDialogFragment
import ee.AlternateConfirmDialogFragment
import ee.DateTimeEditDialog
import app.callbacks2.LocationPickerFragment
import app.callbacks2.WeatherDialogFactory
import com.google.android.gms.maps.model.LatLng
import mobi.cylerix.photoweather.presentation.ui.activities.WidgetSettingsActivity

/**
 * One listener shared by many screens. kind picks the branch, and target must be the type that
 * branch casts to, or ClassCastException is thrown. The branches
 * that wait for other screens' classes or hold library internals are in
 * ClickHandlerLibraryParts.kt.
 */
class ClickHandler(val target: Any, val kind: Int) : View.OnClickListener {
    public override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val dialog = target as OnboardingDialogFragment
                // This branch sets RESULT_OK before dismissing, while the other dialog branches set
                // RESULT_CANCELED.
                dialog.resultCode = Activity.RESULT_OK
                dialog.dismiss()
            }
            13 -> {
                val fragment = target as SocialDetailDialog
                fragment.dismiss()
            }
            9 -> {
                val fragment = target as SkinCatalogFragment
                fragment.getParentFragmentManager().popBackStack()
            }
            15 -> {
                // The follow list and the editor's prompt close by their toolbar's button. dismissAllowingStateLoss
                // still dismisses when the host state has already been saved.
                (target as DialogFragment).dismissAllowingStateLoss()
            }
            2 -> {
                (target as WidgetSettingsActivity).finish()
            }
            24 -> {
                val dialog = target as ConfirmDialogFragment
                dialog.resultCode = Activity.RESULT_CANCELED
                dialog.dismiss()
            }
            25 -> {
                val dialog = target as AlternateConfirmDialogFragment
                dialog.resultCode = Activity.RESULT_CANCELED
                dialog.dismiss()
            }

            27 -> {
                val fragment = target as DateTimeEditDialog
                // getParentFragmentManager throws IllegalStateException when the fragment is not
                // added, so the click is ignored then.
                if (fragment.isAdded()) {
                    val fragmentManager = fragment.getParentFragmentManager()
                    val location = fragment.locationTracker.getBestLocation()
                    // With no known location the picker receives null instead of a LatLng.
                    val selectedLatLng = if (location == null) null else LatLng(location.getLatitude().toDouble(), location.getLongitude().toDouble())
                    val dialog = WeatherDialogFactory.newInstance(4862, selectedLatLng)
                    // The class name is the tag, so the dialog can be looked up by it in the
                    // fragment manager.
                    dialog.show(fragmentManager, LocationPickerFragment::class.java.getName())
                }
            }

        }
    }
}
