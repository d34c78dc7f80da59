/*
 * Hilt-style base for FragmentBase subclasses that must be CameraFragment4. On attach it wraps the
 * host context once and copies six dependencies from the app component into the fragment.
 * getContext returns that wrapper, and onGetLayoutInflater clones the inflater into a wrapper
 * around this fragment. Both onAttach overloads call ensureContext before inject.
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

public abstract class BaseHiltFragmentC extends FragmentBase {


    public ContextWrapper hiltContext;
    /**
     * Set in the same step as hiltContext; when it is true, getContext returns the cached wrapper
     * even after the base context is gone.
     */
    public boolean contextReady;

    public boolean injected = false;


    @Override
    public final Context getContext() {
        // A fragment that is not yet attached has no base context and contextReady is false, so
        // the answer is null.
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
        // Stops a second attach to a different activity: fails with the given message when the
        // existing wrapper resolves to another activity.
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
            // Marked before the providers run, so inject fills the fields at most once even though
            // both onAttach overloads call it.
            injected = true;
            CameraFragment4Injector injector = (CameraFragment4Injector) generatedComponent();
            // Only a CameraFragment4 passes this cast, and the component must implement both
            // CameraFragment4Injector and FragmentScopeComponent.
            CameraFragment4 cameraFragment4 = (CameraFragment4) this;

            AppComponent appComponent = ((FragmentScopeComponent) injector).appComponent;

            cameraFragment4.marker = appComponent.markerProvider.get();
            // sessionStore is filled from the appSettings provider.
            cameraFragment4.sessionStore = appComponent.appSettingsProvider.get();
            cameraFragment4.remoteConfig = appComponent.remoteConfigProvider.get();
            cameraFragment4.session = appComponent.sessionProvider.get();
            cameraFragment4.networkManager = appComponent.networkMonitorProvider.get();
            cameraFragment4.locationManager = appComponent.locationTrackerProvider.get();


        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }


}
