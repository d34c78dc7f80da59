/*
 * Base fragment that sets up dependency injection on attach: it wraps its context and layout
 * inflater in HiltContextWrapper, builds its ComponentManager lazily, and fills remoteConfig from
 * the app component once. Injection casts this to StickerEditorFragment, so every subclass that
 * attaches must be one. ensureContextWrapper must run before getContext can return the wrapper,
 * and both onAttach overloads call it before injecting.
 */
package app.hilt.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import backstack.BackStackFragment;
import dagger.hilt.internal.GeneratedComponentManager;
import app.di.AppComponent;
import dagger.hilt.internal.Preconditions;
import di.FragmentScopeComponent;
import remoteconfig.RemoteConfig;
import app.dispatch2.ComponentManager;
import app.dispatch2.HiltContextWrapper;
import dagger.hilt.android.flags.FragmentGetContextFix;
import helpers.ViewModelFactoryHelper;

public abstract class HiltFragment extends BackStackFragment implements GeneratedComponentManager<Object> {

    /**
     * Volatile so the double-checked creation in generatedComponent publishes a fully built
     * manager to other threads.
     */
    public volatile ComponentManager componentManager;
    public final Object lock = new Object();

    public HiltContextWrapper contextWrapper;
    public boolean contextSafe;
    public boolean injected = false;

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Inflaters handed to this fragment resolve views against the wrapper context.
        return inflater.cloneInContext(new HiltContextWrapper(inflater, this));
    }

    public final void ensureContextWrapper() {
        // The wrapper is made once, around whichever context is current on the first call.
        if (this.contextWrapper == null) {
            this.contextWrapper = new HiltContextWrapper(super.getContext(), this);
            this.contextSafe = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // With no host context, null is returned unless the flag read in ensureContextWrapper is
        // set.
        if (super.getContext() == null && !this.contextSafe) {
            return null;
        } else {
            this.ensureContextWrapper();
            return this.contextWrapper;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ensureContextWrapper();
        this.injectDependencies();
    }

    @Override
    public final void onAttach(Activity activity) {
        boolean attachAllowed;
        super.onAttach(activity);
        // A second attach is allowed only to the same activity the existing wrapper wraps.
        if (this.contextWrapper != null) {
            if (ComponentManager.unwrap(this.contextWrapper) != activity) {
                attachAllowed = false;
            } else {
                attachAllowed = true;
            }
        } else {
            attachAllowed = true;
        }

        Preconditions.checkState(
                attachAllowed,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        this.ensureContextWrapper();
        this.injectDependencies();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactoryHelper.createFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            // Locking ensures a single manager even when threads race past the first null check.
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    componentManager = new ComponentManager(this);
                }
            }
        }

        return this.componentManager.generatedComponent();
    }

    public final void injectDependencies() {
        // The flag stops repeat injection when more than one onAttach path reaches here.
        if (!this.injected) {
            this.injected = true;
            AppComponent appComponent = ((FragmentScopeComponent) this.generatedComponent()).appComponent;
            ((StickerEditorFragment) this).remoteConfig = (RemoteConfig) appComponent.remoteConfigProvider.get();
        }
    }
}
