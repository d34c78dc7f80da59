/*
 * Hilt-style base for FragmentBase subclasses that must be CameraFragment. Each onAttach overload
 * wraps the host context once and then calls inject. inject fills eleven CameraFragment fields
 * from the app component found on the generated component. getContext hands out the cached
 * wrapper, and onGetLayoutInflater clones the inflater around a wrapper of this fragment.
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

public abstract class BaseHiltFragmentE extends FragmentBase {

    public ContextWrapper hiltContext;
    /**
     * Only written together with hiltContext. It is true when Hilt's getContext fix is disabled,
     * which lets getContext return the wrapper after super.getContext() becomes null.
     */
    public boolean contextReady;

    public boolean injected = false;




    @Override
    public final Context getContext() {
        // A fragment that has never attached has no base context and contextReady is false, so it
        // gets null here.
        if (super.getContext() == null && !contextReady) return null;

        ensureContext();
        return hiltContext;
    }

    public final void ensureContext() {
        if(this.hiltContext == null) {

            hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);

            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejects reattachment to a different activity: fails with the given message when the
        // existing wrapper resolves to an activity other than the argument.
        Preconditions.checkState(hiltContext == null || FragmentComponentManager.findActivity(hiltContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        inject();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }



    @Override
    public final void inject() {
        if(!injected) {
            // Raised before any provider runs, so the second onAttach path skips injection, and a
            // provider exception still leaves the flag set.
            injected = true;
            CameraFragment cameraFragment = (CameraFragment) this;

            // The generated component is cast straight to FragmentScopeComponent and throws
            // ClassCastException if it does not implement it; the cast above throws the same way
            // when this is not a CameraFragment.
            AppComponent appComponent = ((FragmentScopeComponent) generatedComponent()).appComponent;

            cameraFragment.marker = (analytics.api.Marker) appComponent.markerProvider.get();
            cameraFragment.settings = (app.photo.filters.AppSettings) appComponent.appSettingsProvider.get();
            cameraFragment.session = (app.photo.filters.Session) appComponent.sessionProvider.get();
            cameraFragment.weatherIconRepository = (app.photo.filters.WeatherIconRepository) appComponent.weatherIconRepositoryProvider.get();
            cameraFragment.skinCatalogRepository = (skins.SkinCatalogRepository) appComponent.skinCatalogRepositoryProvider.get();
            cameraFragment.bitmapCache = (skins.BitmapCache) appComponent.bitmapCacheProvider.get();
            cameraFragment.skinsRepository = (skins.SkinsRepository) appComponent.skinsRepositoryProvider.get();
            cameraFragment.remoteConfig = (remoteconfig.RemoteConfig) appComponent.remoteConfigProvider.get();
            cameraFragment.myLocationManager = (app.location.LocationTracker) appComponent.locationTrackerProvider.get();
            cameraFragment.billingRepository = (app.premium.BillingManager) appComponent.billingManagerProvider.get();
            cameraFragment.adsRepository = (app.ads.AdsRepository) appComponent.adsRepositoryProvider.get();
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }


}
