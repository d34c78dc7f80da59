/*
 * Fragment base that wraps its host context in a HiltContextWrapper, creates its dependency
 * component on first request, and runs an injection step once per instance on attach.
 * initializeContext creates the wrapper a single time and is called from getContext and both
 * onAttach overloads. generatedComponent builds the ComponentManager with double-checked locking
 * on componentLock. onAttach casts the component to ComponentHolder and this to PageTwoFragment,
 * so attaching any other subclass throws ClassCastException.
 */
package app.ui.hilt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.di.ComponentHolder;
import app.dispatch2.ComponentManager;
import app.dispatch2.HiltContextWrapper;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

import dagger.hilt.internal.GeneratedComponentManager;

import helpers.ViewModelFactoryHelper;

public abstract class BaseHiltFragmentLegacy extends BaseSlideFragment implements GeneratedComponentManager {

    public HiltContextWrapper componentManager;

    /**
     * Taken from FragmentGetContextFix when the wrapper is first made; if true, getContext keeps
     * returning the wrapper once the host context is null.
     */
    public boolean useParentContext;

    /**
     * Volatile so a thread that skips the lock in generatedComponent never sees a partly
     * constructed manager.
     */
    public volatile ComponentManager componentHolder;

    public final Object componentLock = new Object();

    /**
     * Flips to true on the first attach, so later attaches skip the component lookup.
     */
    public boolean injected = false;

    @Override
    public final Context getContext() {
        // Gives null when there is no host context and useParentContext is still false.
        if (super.getContext() != null || useParentContext) {
            initializeContext();

            return componentManager;
        }

        return null;
    }

    public final void initializeContext() {
        if (componentManager == null) {
            componentManager = new HiltContextWrapper(super.getContext(), this);
            useParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @NonNull
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactoryHelper.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        HiltContextWrapper wrapper = componentManager;
        // A second attach is allowed only if the wrapper created earlier resolves to this same
        // activity; checkState throws otherwise.
        boolean isValid = wrapper == null || ComponentManager.findActivity(wrapper) == activity;
        Preconditions.checkState(isValid, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

        initializeContext();

        if (!injected) {
            injected = true;

            ComponentHolder componentHolder = (ComponentHolder)generatedComponent();

            PageTwoFragment fragment = (PageTwoFragment)this;

            // getClass throws NullPointerException if the returned component is null.
            componentHolder.getClass();
        }

    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        initializeContext();

        if (!injected) {
            injected = true;

            ComponentHolder componentHolder = (ComponentHolder)generatedComponent();

            PageTwoFragment fragment = (PageTwoFragment)this;

            componentHolder.getClass();
        }

    }

    @NonNull
    @Override
    public final LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater around a new wrapper so inflated views resolve the wrapped context.
        return inflater.cloneInContext(new HiltContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        // Re-checked inside the lock so concurrent callers share a single ComponentManager.
        if (componentHolder == null) {
            Object lock = componentLock;

            synchronized (lock) {
                if (componentHolder == null) {
                    componentHolder = new ComponentManager(this);
                }
            }
        }

        return componentHolder.generatedComponent();
    }
}
