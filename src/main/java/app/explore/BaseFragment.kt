/*
 * Hand-written Hilt injection for ExploreFragment: on the first onAttach, the container from a
 * ComponentManager over this fragment is cast to AppComponent, and each of six providers supplies
 * one field, cast to that field's type.
 */
package app.explore

import android.content.Context
import androidx.fragment.app.Fragment
import app.di.AppComponent
import app.dispatch2.ComponentManager
import app.location.LocationTracker
import app.photo.filters.AppSettings
import app.premium.GeocoderWrapper
import app.premium.SocialBadgeController
import app.ui.CategoryLoader
import dagger.hilt.internal.GeneratedComponentManager
import remoteconfig.RemoteConfig

/** Hilt's generated base of ExploreFragment, written by hand: fills its fields from the application container once, on attach. */
abstract class BaseFragment : Fragment(), GeneratedComponentManager<Any> {
    /**
     * Set before the fields are filled, so any later onAttach on this instance returns early and
     * keeps the first instances.
     */
    private var injected = false

    override fun generatedComponent(): Any = ComponentManager(this).generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (injected) return
        injected = true
        val component = generatedComponent() as AppComponent
        // Only ExploreFragment may extend this class; any other subclass throws ClassCastException
        // here.
        val fragment = this as ExploreFragment
        fragment.appSettings = component.appSettingsProvider.get() as AppSettings
        fragment.locationTracker = component.locationTrackerProvider.get() as LocationTracker
        fragment.geocoder = component.geocoderWrapperProvider.get() as GeocoderWrapper
        fragment.userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
        fragment.socialCategoriesRepository = component.categoryLoaderProvider.get() as CategoryLoader
        fragment.remoteConfig = component.remoteConfigProvider.get() as RemoteConfig
    }
}
