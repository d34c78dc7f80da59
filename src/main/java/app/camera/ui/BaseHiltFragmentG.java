/*
 * Hilt-style base for FragmentBase subclasses that must be CameraFragment3. Attaching wraps the
 * host context once, then inject copies marker and remoteConfig from the app component into the
 * fragment. getContext and onGetLayoutInflater expose wrappers around this fragment.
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

public abstract class BaseHiltFragmentG extends FragmentBase {

    public ContextWrapper hiltContext;
    /**
     * Set together with hiltContext; when true, getContext keeps returning the wrapper after the
     * base context is gone.
     */
    public boolean contextReady;
    public boolean injected = false;

    @Override
    public final Context getContext() {
        // Returns null before the first attach, when there is no base context and contextReady is
        // still false.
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
        // Fails with the given message if a wrapper from an earlier attach resolves to a different
        // activity.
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
            // Set first, so the second onAttach overload finds injection done and returns at once.
            injected = true;
            // Requires a component that implements both FragmentC and FragmentScopeComponent, and
            // this instance must be a CameraFragment3.
            FragmentC injector = (FragmentC) generatedComponent();
            CameraFragment3 cameraFragment3 = (CameraFragment3) this;

            AppComponent appComponent = ((FragmentScopeComponent) injector).appComponent;
            cameraFragment3.marker = (analytics.api.Marker) appComponent.markerProvider.get();
            cameraFragment3.remoteConfig = (remoteconfig.RemoteConfig) appComponent.remoteConfigProvider.get();
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }


}
