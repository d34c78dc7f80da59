/*
 * Fills the dialog's two repositories and its analytics field from the application's generated
 * component. The application context must be that component manager and this fragment must be a
 * MiriNorFragment, or the casts throw.
 */
package mirinor

import analytics.api.Marker
import android.content.Context
import androidx.fragment.app.DialogFragment
import app.di.AppComponent
import app.premium.BadgesManager
import app.premium.SocialBadgeController
import dagger.hilt.internal.GeneratedComponentManager

/** Hilt's base of MiriNorFragment: on the first attach it injects the badge dialog's fields from the app's container. */
abstract class BaseBadgeFragment : DialogFragment() {
    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The flag keeps a later attach from replacing the fields set on the first one.
        if (!injected) {
            injected = true
            val component = (context.applicationContext as GeneratedComponentManager<*>).generatedComponent() as AppComponent
            val fragment = this as MiriNorFragment
            fragment.userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
            fragment.badgesRepository = component.badgesManagerProvider.get() as BadgesManager
            fragment.analyticsCenter = component.markerProvider.get() as Marker
        }
    }
}
