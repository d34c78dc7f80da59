/*
 * Hilt-style base for FragmentBase subclasses that must be CameraFragment5. Attaching wraps the
 * host context once through ensureContext and then runs inject. inject reaches the app component
 * through the generated component and fills eleven CameraFragment5 fields, casting each value to
 * its concrete type. getContext returns the cached wrapper, and onGetLayoutInflater clones the
 * inflater with a wrapper around this fragment. The injected flag limits the field assignments to
 * a single pass.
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

public abstract class BaseHiltFragmentD extends FragmentBase {


    public ContextWrapper hiltContext;
    /**
     * Assigned in the same branch as hiltContext, so true implies a wrapper exists. It is true
     * when Hilt's getContext fix is disabled, and getContext then keeps answering after detach.
     */
    public boolean contextReady;

    public boolean injected = false;




    @Override
    public final Context getContext() {
        // Example: before any attach, super.getContext() is null and contextReady is false, so
        // null comes back and no wrapper is built around a null context.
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
        // Fails with the given message when the existing wrapper belongs to another activity, so
        // the instance cannot be attached to a second activity.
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
            injected = true;
            // The generated component must implement both DialogFragmentA and
            // FragmentScopeComponent, and this instance must be a CameraFragment5, or a
            // ClassCastException follows.
            DialogFragmentA injector = (DialogFragmentA) generatedComponent();
            CameraFragment5 cameraFragment5 = (CameraFragment5) this;

            AppComponent appComponent = ((FragmentScopeComponent) injector).appComponent;

            // Each provider result is cast to the field's type, so a provider bound to an
            // incompatible object fails here with ClassCastException.
            cameraFragment5.marker = (analytics.api.Marker) appComponent.markerProvider.get();
            cameraFragment5.settings = (app.photo.filters.AppSettings) appComponent.appSettingsProvider.get();
            cameraFragment5.session = (app.photo.filters.Session) appComponent.sessionProvider.get();
            cameraFragment5.weatherIconRepository = (app.photo.filters.WeatherIconRepository) appComponent.weatherIconRepositoryProvider.get();
            cameraFragment5.skinCatalogRepository = (skins.SkinCatalogRepository) appComponent.skinCatalogRepositoryProvider.get();
            // skinCatalogCache takes the BitmapCache from bitmapCacheProvider.
            cameraFragment5.skinCatalogCache = (skins.BitmapCache) appComponent.bitmapCacheProvider.get();
            cameraFragment5.skinsRepository = (skins.SkinsRepository) appComponent.skinsRepositoryProvider.get();
            cameraFragment5.remoteConfig = (remoteconfig.RemoteConfig) appComponent.remoteConfigProvider.get();
            cameraFragment5.myLocationManager = (app.location.LocationTracker) appComponent.locationTrackerProvider.get();
            cameraFragment5.billingRepository = (app.premium.BillingManager) appComponent.billingManagerProvider.get();
            cameraFragment5.adsRepository = (app.ads.AdsRepository) appComponent.adsRepositoryProvider.get();
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }


}
