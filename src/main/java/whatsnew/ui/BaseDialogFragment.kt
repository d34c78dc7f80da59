/*
 * Fills WhatsNewDialogFragment's analytics marker, billing manager and remote config from the app
 * component on its first attach, casting the component and each provider's value to the type its
 * field needs.
 */
package whatsnew.ui

import analytics.api.Marker
import android.content.Context
import androidx.fragment.app.DialogFragment
import app.di.AppComponent
import app.dispatch2.ComponentManager
import app.premium.BillingManager
import dagger.hilt.internal.GeneratedComponentManager
import remoteconfig.RemoteConfig

/** Hilt's generated base of WhatsNewDialogFragment, written by hand: fills its fields from the container once, on attach. */
abstract class BaseDialogFragment : DialogFragment(), GeneratedComponentManager<Any> {
    /**
     * Set before any field is filled, so a repeated attach of the same instance skips injection.
     */
    private var injected = false

    override fun generatedComponent(): Any = ComponentManager(this).generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (injected) return
        injected = true
        val component = generatedComponent() as AppComponent
        // Only WhatsNewDialogFragment may extend this class; any other subclass fails this cast on
        // attach.
        val fragment = this as WhatsNewDialogFragment
        fragment.analyticsCenter = component.markerProvider.get() as Marker
        fragment.billingRepository = component.billingManagerProvider.get() as BillingManager
        fragment.remoteConfig = component.remoteConfigProvider.get() as RemoteConfig
    }
}
