/*
 * Abstract preference-screen base. It lazily creates a component manager, wraps the base context
 * in a HiltContextWrapper, and injects fields when the fragment is attached. Either onAttach
 * overload first ensures the wrapper and then calls the once-only injection. getContext, the
 * layout inflater and the view-model factory all go through the same wrapper or manager, so views
 * and view models resolve against the component. generatedComponent builds the manager with
 * double-checked locking on componentLock.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.di.ApplicationComponent;
import app.di.FragmentComponent;
import app.dispatch2.ComponentManager;
import app.dispatch2.HiltContextWrapper;
import dagger.hilt.internal.GeneratedComponentManager;
import app.location.LocationTracker;
import dagger.hilt.android.flags.FragmentGetContextFix;
import app.photo.filters.AppSettings;
import app.photo.filters.Session;
import app.premium.BillingManager;
import androidx.preference.PreferenceFragmentCompat;
import dagger.hilt.internal.Preconditions;
import helpers.ViewModelFactoryHelper;
import app.weather.WeatherRepository;

/**
 * Base for SettingsFragment. It provides a component-backed context, layout inflater and
 * view-model factory, and injects five providers once on attach.
 */
public abstract class HiltBaseActivityFragment
		extends
		PreferenceFragmentCompat
		implements
		GeneratedComponentManager {
	/**
	 * Built on first demand. volatile lets readers outside the lock see a fully constructed
	 * manager.
	 */
	public volatile ComponentManager generatedComponentManager;
	public final Object componentLock = new Object();
	public HiltContextWrapper componentContext;
	public boolean needsContextWrapper;
	/**
	 * Set before the fields are assigned, so a cast failure during injection is not retried on a
	 * later attach.
	 */
	public boolean injected = false;

	public final void ensureComponentContext() {
		if (componentContext == null) {
			componentContext =
					new HiltContextWrapper(
							super.getContext(),
							this);
			// Read once from the first base context. It decides whether getContext keeps returning
			// the wrapper after the base context becomes null.
			needsContextWrapper = FragmentGetContextFix.isFragmentGetContextFixDisabled(
					super.getContext());
		}
	}

	/**
	 * Only the first call sets fields. The casts require this to be a SettingsFragment and
	 * the component to be ScreenCallbacks.
	 */
	public final void injectFragment() {
		if (!injected) {
			injected = true;
			ScreenCallbacks holder = (ScreenCallbacks) generatedComponent();
			SettingsFragment fragment = (SettingsFragment) this;
			// Fields are filled straight from the application component's providers.
			ApplicationComponent applicationComponent = ((FragmentComponent) holder).applicationComponent;
			fragment.settings = (AppSettings) applicationComponent.appSettingsProvider.get();
			fragment.session = (Session) applicationComponent.sessionProvider.get();
			fragment.weatherRepository = (WeatherRepository) applicationComponent.weatherRepositoryProvider.get();
			fragment.billingRepository = (BillingManager) applicationComponent.billingManagerProvider.get();
			LocationTracker locationTracker = (LocationTracker) applicationComponent.locationTrackerProvider.get();
		}
	}

	@Override
	public final Context getContext() {
		// Null is returned only when there is no base context and the fix is enabled. Otherwise
		// the one cached wrapper is built if needed and returned.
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
		// Fails when an existing wrapper's activity is not the one now attaching, which happens if
		// the instance is reused with a different activity.
		Preconditions
				.checkState(componentContext == null
								|| ComponentManager.findActivity(
								componentContext) == activity,
						"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		ensureComponentContext();
		injectFragment();
	}

	@Override
	public void onAttach(android.content.Context context) {
		super.onAttach(context);
		ensureComponentContext();
		injectFragment();
	}

	@Override
	public final LayoutInflater
	onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater layoutInflater =
				super.onGetLayoutInflater(savedInstanceState);
		// The cloned inflater carries a wrapper, so preference views inflated here see the
		// component-backed context.
		return layoutInflater.cloneInContext(
				new HiltContextWrapper(layoutInflater, this));
	}

	@Override
	public final Object generatedComponent() {
		// Outer check avoids locking after setup. The inner check under componentLock keeps racing
		// first callers from creating two managers.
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
