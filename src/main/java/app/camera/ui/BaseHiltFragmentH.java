/*
 * Hilt-style base for FragmentBase subclasses that must be EditorFragment. Attaching wraps the
 * host context once and then injects thirteen EditorFragment fields. Most come from provider
 * fields of the app component on the generated component, while mediaRepository is taken from the
 * application component. getContext returns the cached wrapper, and onGetLayoutInflater clones the
 * inflater around a wrapper of this fragment. Both onAttach overloads run ensureContext before
 * inject.
 */
package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import app.di.AppComponent;
import di.FragmentScopeComponent;
import app.location.NetworkMonitor;

public abstract class BaseHiltFragmentH extends FragmentBase {

    public ContextWrapper hiltContext;
    /**
     * True only after ensureContext has run and Hilt reports its getContext fix disabled;
     * getContext then keeps returning the wrapper once super.getContext() is null.
     */
    public boolean contextReady;

    public boolean injected = false;




    @Override
    public final Context getContext() {
        // Example: when called before attach, with no base context and contextReady false, this
        // yields null and builds nothing.
        if (super.getContext() == null && !contextReady) return null;
        ensureContext();

        return hiltContext;
    }

    public final void ensureContext() {
        if(this.hiltContext == null) {

            this.hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails with the given message when the wrapper from an earlier attach belongs to a
        // different activity than this one.
        Preconditions.checkState(hiltContext == null || FragmentComponentManager.findActivity(hiltContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        inject();
    }

    /**
     * Not final, unlike the other overload. A subclass override that does not call this method
     * skips ensureContext and inject on this path.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }



    @Override
    public final void inject() {
        if(!injected) {
            // Set before the providers run, so injection happens once, and an exception midway
            // leaves the flag set.
            injected = true;
            // Throws ClassCastException unless this instance is an EditorFragment.
            EditorFragment editorFragment = (EditorFragment) this;
            AppComponent appComponent = ((FragmentScopeComponent) generatedComponent()).appComponent;

            editorFragment.marker = (analytics.api.Marker) appComponent.markerProvider.get();
            editorFragment.settings = (app.photo.filters.AppSettings) appComponent.appSettingsProvider.get();
            editorFragment.weatherIconRepository = (app.photo.filters.WeatherIconRepository) appComponent.weatherIconRepositoryProvider.get();
            // photoFilterRepository receives the FilterCatalog, and further down skinRepository
            // receives the BitmapCache.
            editorFragment.photoFilterRepository = (app.photo.filters.FilterCatalog) appComponent.filterCatalogProvider.get();
            NetworkMonitor networkMonitor = (NetworkMonitor) appComponent.networkMonitorProvider.get();
            editorFragment.session = (app.photo.filters.Session) appComponent.sessionProvider.get();
            editorFragment.remoteConfig = (remoteconfig.RemoteConfig) appComponent.remoteConfigProvider.get();
            editorFragment.skinRepository = (skins.BitmapCache) appComponent.bitmapCacheProvider.get();
            editorFragment.skinCatalogRepository = (skins.SkinCatalogRepository) appComponent.skinCatalogRepositoryProvider.get();
            editorFragment.skinsRepository = (skins.SkinsRepository) appComponent.skinsRepositoryProvider.get();
            editorFragment.myLocationManager = (app.location.LocationTracker) appComponent.locationTrackerProvider.get();
            // Obtained through the application component's accessor rather than a provider field.
            editorFragment.mediaRepository = app.di.ApplicationComponent.provideMediaRepository(appComponent.applicationComponent);
            editorFragment.billingRepository = (app.premium.BillingManager) appComponent.billingManagerProvider.get();
            editorFragment.adsRepository = (app.ads.AdsRepository) appComponent.adsRepositoryProvider.get();

        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }


}
