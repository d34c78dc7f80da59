/*
 * Hilt-style base for a BackStackFragment whose concrete class must also be a BaseView. Attaching
 * wraps the host context once, then inject takes remoteConfig from the app component held by the
 * fragment's generated component and stores it on the BaseView. getContext and onGetLayoutInflater
 * hand out wrappers around this fragment, and the default ViewModel factory is routed through
 * Hilt's fragment factory. Both onAttach overloads run ensureContext before inject, and the
 * injected and componentManager fields turn repeat calls into no-ops.
 */
package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import backstack.BackStackFragment;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import app.di.AppComponent;
import di.FragmentScopeComponent;

public abstract class BaseHiltActivityF extends BackStackFragment  implements GeneratedComponentManager<Object> {

    public ContextWrapper hiltContext;
    /**
     * Written only alongside hiltContext, so true implies the wrapper exists. It holds whether
     * Hilt's getContext fix is disabled, and when true getContext keeps returning the wrapper even
     * after super.getContext() becomes null.
     */
    public boolean contextReady;

    /**
     * Built lazily under componentLock; volatile lets the unlocked first check in
     * generatedComponent see a fully constructed manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();

    public boolean injected = false;



    @Override
    public final Context getContext() {
        // Before the first attach, super.getContext() is null and contextReady is false, so null
        // is returned instead of a wrapper around null.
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
        // Fails with the given message when a wrapper already exists and belongs to a different
        // activity than the one now attaching.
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
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }



    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized(this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }

        return this.componentManager.generatedComponent();
    }

    public final void inject() {
        if(!injected) {
            // Set before any provider runs, so a second call through the other onAttach overload
            // does nothing, and an exception midway still leaves the flag set.
            injected = true;
            // The generated component must implement both BaseViewInjector and
            // FragmentScopeComponent, and this instance must be a BaseView, or these casts throw
            // ClassCastException.
            BaseViewInjector injector = (BaseViewInjector) generatedComponent();
            BaseView baseView = (BaseView) this;

            AppComponent appComponent = ((FragmentScopeComponent) injector).appComponent;

            baseView.remoteConfig = appComponent.remoteConfigProvider.get();


        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

}
