/*
 * Injects HomeFragment2's dependencies by hand during onAttach and hands out a context wrapped in
 * HiltContextWrapper. generatedComponent builds a new ComponentManager on each call and returns
 * its component, which onAttach casts to AppComponent. Because the fragment is cast to
 * HomeFragment2, only that class may extend this base; any other subclass throws
 * ClassCastException on its first attach.
 */
package app.camera.ui

import analytics.api.AnalyticsCenter
import android.content.Context
import app.data.MediaRepository
import app.di.AppComponent
import app.dispatch2.ComponentManager
import app.dispatch2.HiltContextWrapper
import app.location.LocationTracker
import app.location.NetworkMonitor
import app.photo.filters.Session
import app.photo.filters.SettingsStore
import app.premium.BadgesManager
import app.premium.BillingManager
import app.premium.SocialBadgeController
import app.ads.AdsRepository
import dagger.hilt.internal.GeneratedComponentManager
import remoteconfig.RemoteConfig
import sections.SectionFragment
import skins.SkinCatalogRepository

/** Hilt's generated base of HomeFragment2 (MainFragment's page 2), written by hand: fills its fields from the application container once, on attach. */
abstract class BaseFragment3 : SectionFragment(), GeneratedComponentManager<Any> {
    /**
     * Once true, a later attach of the same instance, as after a detach and reattach, skips
     * injection and keeps the objects from the first pass.
     */
    private var injected = false

    override fun generatedComponent(): Any = ComponentManager(this).generatedComponent()

    /**
     * Created on the first getContext call that has a host context and reused afterwards; nothing
     * here resets it.
     */
    private var contextWrapper: HiltContextWrapper? = null

    /** The fragment's context as Hilt's base hands it out: the host's context wrapped with this fragment. */
    override fun getContext(): Context? {
        // Before attach or after detach there is no host context, so null is returned and no
        // wrapper is made.
        val base = super.getContext() ?: return null
        return contextWrapper ?: HiltContextWrapper(base, this).also { contextWrapper = it }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (injected) return
        injected = true
        val component = generatedComponent() as AppComponent
        val fragment = this as HomeFragment2
        fragment.settings = component.settingsProvider.get() as SettingsStore
        fragment.session = component.sessionProvider.get() as Session
        fragment.analyticsCenter = component.analyticsCenterProvider.get() as AnalyticsCenter
        fragment.networkManager = component.networkMonitorProvider.get() as NetworkMonitor
        fragment.remoteConfig = component.remoteConfigProvider.get() as RemoteConfig
        fragment.myLocationManager = component.locationTrackerProvider.get() as LocationTracker
        fragment.userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
        // The media repository comes from a static provider method on ApplicationComponent, not
        // from one of the component's provider fields.
        fragment.mediaRepository = app.di.ApplicationComponent.provideMediaRepository(component.applicationComponent)
        fragment.billingRepository = component.billingManagerProvider.get() as BillingManager
        fragment.skinCatalogRepository = component.skinCatalogRepositoryProvider.get() as SkinCatalogRepository
        fragment.badgesRepository = component.badgesManagerProvider.get() as BadgesManager
        fragment.adsRepository = component.adsRepositoryProvider.get() as AdsRepository
    }
}
