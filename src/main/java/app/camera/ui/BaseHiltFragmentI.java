/*
 * Hilt-style base for FragmentBase subclasses that must be HomeFragment. Attaching wraps the host
 * context once, then inject sets four HomeFragment fields from the app component on the generated
 * component. getContext returns the cached wrapper, and onGetLayoutInflater clones the inflater
 * with a wrapper of this fragment.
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

public abstract class BaseHiltFragmentI extends FragmentBase {

    public ContextWrapper hiltContext;
    /**
     * Assigned together with hiltContext. It is true when Hilt's getContext fix is disabled, so
     * getContext keeps returning the wrapper after the base context is gone.
     */
    public boolean contextReady;

    public boolean injected = false;




    @Override
    public final Context getContext() {
        // Null before the first attach, since the base context is null and contextReady is false.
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
        // Fails with the given message if the wrapper already built resolves to another activity.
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
            // Raised first, so the call from the other onAttach overload returns without injecting
            // again.
            injected = true;
            // The component must implement both HiltMarkerB and FragmentScopeComponent, and this
            // must be a HomeFragment, or a ClassCastException follows.
            HiltMarkerB injector = (HiltMarkerB) generatedComponent();
            HomeFragment homeFragment = (HomeFragment) this;

            AppComponent appComponent = ((FragmentScopeComponent) injector).appComponent;

            homeFragment.marker = appComponent.markerProvider.get();

            // mainBinding receives the session provider's value; editorRouter below receives the
            // location tracker's.
            homeFragment.mainBinding = appComponent.sessionProvider.get();

            homeFragment.editorRouter = appComponent.locationTrackerProvider.get();

            homeFragment.remoteConfig = appComponent.remoteConfigProvider.get();


        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }


}
