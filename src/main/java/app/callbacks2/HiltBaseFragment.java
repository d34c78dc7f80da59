/*
 * Abstract base for a fragment that builds a component manager on first use and wraps the context
 * and layout inflater around it. Attach builds the wrapper context once and then injects once.
 * Injection casts this to ConfigFragment and the component to ComponentHolder, so the instance
 * must be that fragment. generatedComponent uses double-checked locking on componentLock and a
 * volatile field, so concurrent callers share one manager.
 */
package app.callbacks2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.base.BaseFragment;
import app.di.ApplicationComponent;
import app.di.FragmentComponent;
import app.dispatch2.ComponentManager;
import app.dispatch2.HiltContextWrapper;
import dagger.hilt.internal.GeneratedComponentManager;
import app.location.LocationTracker;
import dagger.hilt.android.flags.FragmentGetContextFix;
import app.photo.filters.AppSettings;
import app.shared.PreconditionHelper;
import helpers.ViewModelFactoryHelper;
import remoteconfig.RemoteConfig;

public abstract class HiltBaseFragment
		extends
		BaseFragment
		implements
		GeneratedComponentManager {
	/**
	 * Null until generatedComponent first runs; volatile lets the unlocked check see a manager
	 * that another thread finished building.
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
			// Captured once, from the first base context. getContext reads it after that to choose
			// between null and the wrapper.
			needsContextWrapper = FragmentGetContextFix.isFragmentGetContextFixDisabled(
					super.getContext());
		}
	}

	public final void injectFragment() {
		// Guarded by the flag, so a second attach or both onAttach overloads still fill the fields
		// once.
		if (!injected) {
			injected = true;
			ComponentHolder holder = (ComponentHolder) generatedComponent();
			ConfigFragment fragment = (ConfigFragment) this;
			// Fields are filled straight from the application component's providers.
			ApplicationComponent applicationComponent = ((FragmentComponent) holder).applicationComponent;
			fragment.appSettings = (AppSettings) applicationComponent.appSettingsProvider.get();
			LocationTracker locationTracker = (LocationTracker) applicationComponent.locationTrackerProvider.get();
			fragment.remoteConfig = (RemoteConfig) applicationComponent.remoteConfigProvider.get();
		}
	}

	@Override
	public final Context getContext() {
		// Returns null only when the base context is gone and the fix is enabled. In every other
		// case it lazily builds and returns the same wrapper.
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
		// Throws if the existing wrapper belongs to a different activity, which means the fragment
		// was kept across a second attachment.
		PreconditionHelper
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
		// The inflater is cloned with a wrapper, so views inflated for this fragment get the
		// component-backed context.
		return layoutInflater.cloneInContext(
				new HiltContextWrapper(layoutInflater, this));
	}

	@Override
	public final Object generatedComponent() {
		// Double-checked: the outer test avoids the lock once set, and the inner test under the
		// lock keeps a second thread from replacing the manager.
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
