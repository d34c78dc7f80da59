/*
 * Hilt-style base for a BaseActivity subclass that must be a HomeFragment2. It wraps the host
 * context on attach and builds a FragmentComponentManager on first use. It then fills twelve
 * HomeFragment2 fields from the app component, which it reaches through the generated component.
 * getContext and onGetLayoutInflater expose wrappers around this instance, and the default
 * ViewModel factory is wrapped by Hilt's fragment factory. Both onAttach overloads call
 * ensureContext and then inject, and the injected flag keeps the second call from injecting again.
 */
package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import app.di.AppComponent;
import di.FragmentScopeComponent;

public abstract class BaseHiltActivityJ extends BaseActivity implements GeneratedComponentManager<Object> {

    public ContextWrapper hiltContext;
    /**
     * True only after ensureContext has run and Hilt reports its getContext fix disabled;
     * getContext then still returns hiltContext once super.getContext() is null.
     */
    public boolean contextReady;

    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();

    public boolean injected = false;




    @Override
    public final Context getContext() {
        // Example: when called before onAttach, super.getContext() is null and contextReady is
        // false, so the method returns null and creates nothing.
        if (super.getContext() == null && !contextReady) return null;
        ensureContext();

        return hiltContext;
    }

    public final void ensureContext() {
        // The null check makes the wrapper a one-time build; later calls, including those from
        // getContext, reuse it.
        if(this.hiltContext == null) {

            this.hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails with the given message if an earlier attach built a wrapper whose activity is not
        // this activity, so a kept instance cannot move between activities.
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



    public final void inject() {
        if(!injected) {
            // The flag is raised before the providers run, so an exception from one of them still
            // leaves injection marked as done.
            injected = true;
            HiltMarkerC1 injector = (HiltMarkerC1) generatedComponent();
            // Throws ClassCastException unless this instance is a HomeFragment2; likewise the
            // component must implement HiltMarkerC1 and FragmentScopeComponent.
            HomeFragment2 homeFragment2 = (HomeFragment2) this;

            AppComponent appComponent = ((FragmentScopeComponent) injector).appComponent;

            homeFragment2.settings = appComponent.appSettingsProvider.get();
            homeFragment2.session = appComponent.sessionProvider.get();
            homeFragment2.analyticsCenter = appComponent.markerProvider.get();
            homeFragment2.networkManager = appComponent.networkMonitorProvider.get();
            homeFragment2.remoteConfig = appComponent.remoteConfigProvider.get();
            homeFragment2.myLocationManager = appComponent.locationTrackerProvider.get();
            homeFragment2.socialBadgeController = appComponent.socialBadgeControllerProvider.get();
            // Unlike the other fields, mediaRepository comes from a static AppComponent method
            // that takes the component itself as its argument.
            homeFragment2.mediaRepository = AppComponent.mediaRepository(appComponent);
            homeFragment2.billingRepository = appComponent.billingManagerProvider.get();
            homeFragment2.skinCatalogRepository = appComponent.skinCatalogRepositoryProvider.get();
            homeFragment2.badgesRepository = appComponent.badgesManagerProvider.get();
            homeFragment2.adsRepository = appComponent.adsRepositoryProvider.get();
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone uses a wrapper around the inherited inflater and this instance, so views
        // inflated through it carry a context tied to this instance.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }



    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            // Double-checked locking: the lock is taken only while the manager is still null, and
            // the inner check stops two threads that both saw null from creating two managers.
            synchronized(this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }

        return this.componentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory receives the inherited factory as its delegate.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

}
