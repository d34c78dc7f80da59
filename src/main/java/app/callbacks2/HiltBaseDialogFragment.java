/*
 * Abstract dialog-fragment base that builds a component manager on first use and wraps the
 * fragment's context and layout inflater so they resolve through it. Either onAttach overload
 * builds the wrapper context once and then injects fields once. Injection casts this to
 * LocationPickerFragment and the component to DialogComponentHolder, so only that pairing works.
 * generatedComponent uses a volatile field and componentLock, so concurrent first calls still
 * create a single manager.
 */
package app.callbacks2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.di.ApplicationComponent;
import app.di.FragmentComponent;
import ee.FullscreenDialogFragment;
import app.dispatch2.ComponentManager;
import app.dispatch2.HiltContextWrapper;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import app.premium.GeocoderWrapper;
import places.LocationPresenter;
import dagger.hilt.internal.Preconditions;
import helpers.ViewModelFactoryHelper;

public abstract class HiltBaseDialogFragment
		extends
		FullscreenDialogFragment
		implements
		GeneratedComponentManager {
	/**
	 * Stays null until the first generatedComponent call; volatile makes the unlocked read see a
	 * fully built manager.
	 */
	public volatile ComponentManager generatedComponentManager;
	public final Object componentLock = new Object();
	public HiltContextWrapper componentContext;
	public boolean needsContextWrapper;
	public boolean injected = false;

	public final void ensureComponentContext() {
		if (componentContext == null) {
			componentContext =
					new HiltContextWrapper(
							super.getContext(),
							this);
			// Set only with the first context. getContext uses it to decide whether to keep
			// returning the wrapper once the base context is gone.
			needsContextWrapper = FragmentGetContextFix.isFragmentGetContextFixDisabled(
					super.getContext());
		}
	}

	public final void injectFragment() {
		// The flag makes repeated attach calls, including both onAttach overloads running, fill
		// the fields only once.
		if (!injected) {
			injected = true;
			DialogComponentHolder holder = (DialogComponentHolder) generatedComponent();
			LocationPickerFragment fragment = (LocationPickerFragment) this;
			// Fields are filled straight from the application component's providers.
			ApplicationComponent applicationComponent = ((FragmentComponent) holder).applicationComponent;
			fragment.geocoderWrapper = (GeocoderWrapper) applicationComponent.geocoderWrapperProvider.get();
			fragment.locationPresenter = (LocationPresenter) applicationComponent.locationPresenterProvider.get();
		}
	}

	@Override
	public final Context getContext() {
		// With no base context and the fix enabled, null is returned as for a detached fragment.
		// Otherwise the cached wrapper is returned, even with no base context when the fix is
		// disabled.
		if (super.getContext() == null && !needsContextWrapper) {
			return null;
		}
		ensureComponentContext();
		return componentContext;
	}

	@Override
	public final ViewModelProvider.Factory
	getDefaultViewModelProviderFactory() {
		return ViewModelFactoryHelper
				.createFactory(
						this,
						super.getDefaultViewModelProviderFactory());
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// A wrapper whose activity differs from the new one means this instance is being attached
		// to a second activity, which the check rejects by throwing.
		Preconditions
				.checkState(componentContext == null
								|| ComponentManager.findActivity(
								componentContext) == activity,
						"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		ensureComponentContext();
		injectFragment();
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		ensureComponentContext();
		injectFragment();
	}

	@Override
	public final LayoutInflater
	onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater layoutInflater =
				super.onGetLayoutInflater(savedInstanceState);
		// Cloning with a wrapper makes views inflated for this fragment see the component-backed
		// context.
		return layoutInflater.cloneInContext(
				new HiltContextWrapper(layoutInflater, this));
	}

	@Override
	public final Object generatedComponent() {
		// The first null test skips locking once the manager exists, and the second test inside
		// the lock stops two racing threads from each creating one.
		if (generatedComponentManager == null) {
			synchronized (componentLock) {
				if (generatedComponentManager == null) {
					generatedComponentManager =
							new ComponentManager(this);
				}
			}
		}
		return generatedComponentManager.generatedComponent();
	}
}
