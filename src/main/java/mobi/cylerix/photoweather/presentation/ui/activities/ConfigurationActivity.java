/*
 * Base activity that ties location fixes and network state to weather requests while it is
 * started, and chooses which prompt dialog to show. onStart registers the dialog-dismiss callbacks
 * and the data pipeline: cloud DAOs report to DataController, which reports to DataProvider, and
 * LocationFilter turns fixes into online or offline weather requests. Then, if fine location
 * permission is held and both intro dialogs are done, it waits for billing initialization and
 * calls xxx. onDialogResult chains the dialogs, so closing one schedules the next check. onStop
 * removes everything onStart registered and cancels the handler's pending tasks.
 */
package mobi.cylerix.photoweather.presentation.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.batch.android.Batch;

import io.realm.Realm;

import mobi.cylerix.appdal.DataController;
import mobi.cylerix.appdal.LocationFilter;
import mobi.cylerix.appdal.cache.dao.OfflineFoursquarePlaceDao;
import mobi.cylerix.appdal.cache.dao.OfflineGeocoderDao;
import mobi.cylerix.appdal.cache.dao.OfflineGeocodingDao;
import mobi.cylerix.appdal.cache.dao.OfflineLocationDao;
import mobi.cylerix.appdal.cache.dao.OfflinePlaceLikelihoodDao;
import mobi.cylerix.appdal.cache.dao.OfflinePlaceSearchDao;
import mobi.cylerix.appdal.cache.dao.OfflineWorldWeatherOnlineDao;
import mobi.cylerix.appdal.cache.dao.OfflineWundergroundDao;
import mobi.cylerix.appdal.cloud.dao.FoursquarePlaceDao;
import mobi.cylerix.appdal.cloud.dao.GeocoderDao;
import mobi.cylerix.appdal.cloud.dao.GeocodingDao;
import mobi.cylerix.appdal.cloud.dao.PlaceLikelihoodDao;
import mobi.cylerix.appdal.cloud.dao.PlaceSearchDao;
import mobi.cylerix.appdal.cloud.dao.WorldWeatherOnlineDao;
import mobi.cylerix.appdal.cloud.dao.WundergroundDao;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.appdal.providers.DataProvider;
import mobi.cylerix.commonandroid.control.FrequencyCapsManager;
import mobi.cylerix.commonandroid.logger.Logcat;
import mobi.cylerix.commonandroid.manager.MyLocationManager;
import mobi.cylerix.commonandroid.manager.MyLocationManagerProvider;
import mobi.cylerix.commonandroid.manager.MyNetworkManager;
import mobi.cylerix.commonandroid.manager.MyNetworkManagerProvider;
import mobi.cylerix.commonjava.util.AndroidUtil;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.MyProperties;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.billing.BillingActivity;
import mobi.cylerix.photoweather.config.RemoteConfig;
import mobi.cylerix.photoweather.config.RemoteConfigProvider;
import mobi.cylerix.photoweather.data.repository.Session;
import mobi.cylerix.photoweather.dialogs.premium_dialog.PremiumDialog;
import mobi.cylerix.photoweather.dialogs.premium_dialog.RandomPremiumDialog;
import mobi.cylerix.photoweather.helpers.NetworkRequestHelper;
import mobi.cylerix.photoweather.helpers.OfflineRequestHelper;
import mobi.cylerix.photoweather.presentation.ui.dialogs.DialogFragmentCallback;
import mobi.cylerix.photoweather.presentation.ui.dialogs.NoInternetConnectionDialogFragment;
import mobi.cylerix.photoweather.presentation.ui.dialogs.NoLocationDialogFragment;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * This activity gives a base for all application activities in order to share the same configuration.
 * It also generates some callbacks in order to receive important events for application behaviour.
 */
@SuppressLint("Registered")
public class ConfigurationActivity extends BillingActivity implements DialogFragmentCallback {

	/**
	 * Removes the no-location dialog once location becomes available; onStart registers it and
	 * onStop unregisters it.
	 */
	private MyLocationManager.LocationCallback locationCallback;
	private MyNetworkManager.NetworkCallback networkCallback;
	/**
	 * Separate from networkCallback. It is rebuilt on every configureLocationAndWeather call, so
	 * the instance onStop unregisters is the one the latest onStart registered.
	 */
	private MyNetworkManager.NetworkCallback weatherNetworkCallback;
	private DataProvider dataProvider;
	private DataController dataController;
	private LocationFilter locationFilter;
	private Session session;

	private Handler handler;
	private FrequencyCapsManager frequencyCapsManager;
	private RemoteConfig remoteConfig;

	private Runnable deleteExpiredCacheTask;
	private Runnable showNoLocationDialogTask;
	private Runnable showNoInternetConnectionDialogTask;

	protected MyLocationManager myLocationManager;
	protected MyNetworkManager myNetworkManager;

	/**
	 * Set by onStart when permission is held, or by the first permission callback. It stops the
	 * permission callbacks from running runLocationAndWeather and xxx again in the same start.
	 */
	private boolean locationAndWeatherTaskStarted;
	/**
	 * True from onSaveInstanceState until the next onStart, onResume or onRestoreInstanceState.
	 * The deferred billing listeners check it, so xxx and its fragment transactions are skipped
	 * once state has been saved.
	 */
	private boolean saveInstanceStateCalled;

	/**
	 * Only the context-free singletons are taken here, because the activity has no base context
	 * before it is attached. Everything that needs getApplicationContext is set up in onCreate.
	 */
	public ConfigurationActivity() {
		super();
		dataProvider = DataProvider.getInstance();
		dataController = DataController.getInstance();

		locationAndWeatherTaskStarted = false;
		saveInstanceStateCalled = false;

	}

	/**
	 * Builds the reporting chain: each cloud DAO reports to dataController, which reports to
	 * dataProvider. It then subscribes dataController and locationFilter to location updates and
	 * the weather callback to network changes. Finally it requests cached weather right away, so
	 * something is requested before any network or location callback arrives.
	 */
	private void configureLocationAndWeather() {
		dataController.setCallback(dataProvider);
		GeocodingDao.getInstance().setCallback(dataController);
		PlaceSearchDao.getInstance().setCallback(dataController);
		FoursquarePlaceDao.getInstance().setCallback(dataController);
		WundergroundDao.getInstance().setCallback(dataController);
		WorldWeatherOnlineDao.getInstance().setCallback(dataController);
		GeocoderDao.getInstance(this.getApplicationContext()).setCallback(dataController);
		PlaceLikelihoodDao.getInstance(this.getApplicationContext()).setCallback(dataController);
		locationFilter.setCallback(new LocationFilter.Callback() {
			@Override
			public void onFoundLocation(final Location location) {
				Logcat.DEBUG.log("onFoundLocation() called " + location);
				// When the session holds a user-chosen location, filtered fixes are ignored and
				// weather stays tied to the session coordinates.
				if (!session.isLocationFromUser()) {
					// Online, a non-null fix is requested over the network. A null fix falls back
					// to the last cached location, and nothing is requested if that is also null.
					// Offline, only a non-null fix is used, and its weather is read from Realm.
					if (myNetworkManager.getAvailable()) {
						if (location != null) {
							LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
							NetworkRequestHelper.INSTANCE.requestLocalWeather(ConfigurationActivity.this, latLng);
						} else {
							OfflineLocationDao offlineLocationDao = OfflineLocationDao.getInstance(Realm.getDefaultInstance());
							offlineLocationDao.setCallback(new OfflineLocationDao.Callback() {
								@Override
								public void onReceiveLocation(Location location) {
									if (location != null) {
										LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
										NetworkRequestHelper.INSTANCE.requestLocalWeather(ConfigurationActivity.this, latLng);
									}
								}
							});
							offlineLocationDao.request();
						}
					} else {
						if (location != null) {
							LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
							OfflineRequestHelper.requestLocalWeather(Realm.getDefaultInstance(), latLng);
						}
					}
				}
			}
		});
		myLocationManager.registerLocationCallback(dataController);
		myLocationManager.registerLocationCallback(locationFilter);
		// When the network comes back, weather is fetched again from the best location at hand:
		// the session coordinates first, then the last known fix, then the cached location.
		weatherNetworkCallback = new MyNetworkManager.NetworkCallbackAdapter() {
			@Override public void onAvailable(NetworkInfo networkInfo) {
				if (session.isLocationFromUser()) {
					LatLng latLng = new LatLng(session.getLatitude(), session.getLongitude());
					NetworkRequestHelper.INSTANCE.requestLocalWeather(ConfigurationActivity.this, latLng);
				} else {
					Location location = myLocationManager.getLastKnowLocation();
					if (location != null) {
						LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
						NetworkRequestHelper.INSTANCE.requestLocalWeather(ConfigurationActivity.this, latLng);
					} else {
						OfflineLocationDao offlineLocationDao = OfflineLocationDao.getInstance(Realm.getDefaultInstance());
						offlineLocationDao.setCallback(new OfflineLocationDao.Callback() {
							@Override
							public void onReceiveLocation(Location location) {
								if (location != null) {
									LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
									NetworkRequestHelper.INSTANCE.requestLocalWeather(ConfigurationActivity.this, latLng);
								}
							}
						});
						offlineLocationDao.request();
					}
				}
			}
		};
		myNetworkManager.registerNetworkCallback(weatherNetworkCallback);
		// A user location gets past weather from the cache. Otherwise the cached device location,
		// if any, gets local weather from the cache.
		if (session.isLocationFromUser()) {
			LatLng latLng = new LatLng(session.getLatitude(), session.getLongitude());
			OfflineRequestHelper.requestPastWeather(Realm.getDefaultInstance(), latLng);
		} else {
			OfflineLocationDao offlineLocationDao = OfflineLocationDao.getInstance(Realm.getDefaultInstance());
			offlineLocationDao.setCallback(new OfflineLocationDao.Callback() {
				@Override
				public void onReceiveLocation(final Location location) {
					if (location != null) {
						LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
						OfflineRequestHelper.requestLocalWeather(Realm.getDefaultInstance(), latLng);
					}
				}
			});
			offlineLocationDao.request();
		}
		Logcat.WARN.log(this, "wlaczam system");
	}

	/**
	 * Sets a crossfade rotation animation. onCreate calls this before super.onCreate.
	 */
	private void configureWindow(Window window) {
		WindowManager.LayoutParams layoutParams;

		layoutParams = window.getAttributes();
		layoutParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
		window.setAttributes(layoutParams);
	}

	/**
	 * Counterpart of configureLocationAndWeather; onStop calls it on every stop.
	 */
	private void deInitializeLocationAndWeather() {
		Logcat.WARN.log(this, "wylaczan system");
		myNetworkManager.unregisterNetworkCallback(weatherNetworkCallback);
		myLocationManager.unregisterLocationCallback(locationFilter);
		myLocationManager.unregisterLocationCallback(dataController);
	}

	/**
	 * Only builds the two dismiss callbacks and the two show tasks; nothing is registered or
	 * posted here. onStart registers the callbacks, and xxx and onDialogResult post the tasks.
	 */
	private void initializeDialogs() {
		locationCallback = new MyLocationManager.LocationCallbackAdapter() {
			@Override
			public void onAvailable() {
				// This lookup uses the same tag that showNoLocationDialogTask adds the fragment
				// under, so the removal finds that dialog.
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(NoLocationDialogFragment.class.getName());
				if (fragment != null) {
					getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				}
			}
		};

		networkCallback = new MyNetworkManager.NetworkCallbackAdapter() {
			@Override public void onAvailable(NetworkInfo networkInfo) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(NoInternetConnectionDialogFragment.class.getName());
				if (fragment != null) {
					getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				}
			}
		};
		showNoLocationDialogTask = new Runnable() {
			@Override
			public void run() {
				// Availability is checked again when the task fires, because it may have changed
				// during the delay. Any exception, such as the IllegalStateException a commit
				// throws after state is saved, is dropped and the dialog is simply not shown.
				try {
					if (!myLocationManager.getAvailable()) {
						NoLocationDialogFragment fragment = NoLocationDialogFragment.newInstance(R.id.rc_no_location_dialog);
						getSupportFragmentManager().beginTransaction().add(fragment, NoLocationDialogFragment.class.getName()).commit();
					}
				} catch (Exception ignored) {
				}
			}
		};
		showNoInternetConnectionDialogTask = new Runnable() {
			@Override
			public void run() {
				// Same pattern as the no-location task: check the network when the task fires, and
				// drop any failure.
				try {
					if (!myNetworkManager.getAvailable()) {
						NoInternetConnectionDialogFragment fragment = NoInternetConnectionDialogFragment.newInstance(R.id.rc_no_network_dialog);
						getSupportFragmentManager().beginTransaction().add(fragment, NoInternetConnectionDialogFragment.class.getName()).commit();
					}
				} catch (Exception ignored) {
				}
			}
		};
	}

	/**
	 * A tag with no fragment, or with a detached one, counts as not shown.
	 */
	private boolean isShowed(String tag) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		return fragment != null && !fragment.isDetached();
	}

	/**
	 * Only asks the manager to turn on. Fixes then arrive through the callbacks registered in
	 * configureLocationAndWeather.
	 */
	private void runLocationAndWeather() {
		myLocationManager.tryTurnOn();
	}

	// Subscribers only get the no-location / no-internet dialogs; others may first get a frequency-capped premium dialog.
	private void xxx() {
		// Location is checked first, with an 8000 ms delay, and the network only when location is
		// available, with a 4000 ms delay. Both checks need neither dialog to be showing, so one
		// call posts at most one task. Example: with location and network both off, only the
		// no-location task is posted. When that dialog closes, onDialogResult posts the
		// no-internet task.
		if (isSubscriber()) {
			boolean noLocationNotShowing = !isShowed(NoLocationDialogFragment.class.getName());
			boolean noInternetNotShowing = !isShowed(NoInternetConnectionDialogFragment.class.getName());
			if (noLocationNotShowing && noInternetNotShowing && !myLocationManager.getAvailable()) {
				handler.postDelayed(showNoLocationDialogTask, 8000);
			} else if (noLocationNotShowing && noInternetNotShowing && !myNetworkManager.getAvailable()) {
				handler.postDelayed(showNoInternetConnectionDialogTask, 4000);
			}
		} else {
			// Non-subscribers get nothing new while a "premium_dialog" fragment is attached.
			// Otherwise frequencyCapsManager decides, for rc_premium_dialog, whether doSomething
			// or doSomethingElse runs.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("premium_dialog");
			if (fragment == null || fragment.isDetached()) {
				frequencyCapsManager.request(R.id.rc_premium_dialog, new FrequencyCapsManager.Callback() {
					@Override
					public void doSomething() {
						boolean noLocationShowing = isShowed(NoLocationDialogFragment.class.getName());
						boolean noInternetNotShowing = !isShowed(NoInternetConnectionDialogFragment.class.getName());

						// The premium dialog appears only when neither system dialog is showing.
						// Its style comes from remote config. Any value other than "blue" or
						// "random" shows nothing, and then nothing else is scheduled either.
						if (!(noLocationShowing) && noInternetNotShowing) {
							switch (remoteConfig.getString("premium_dialog_style")) {
								case "blue":
									PremiumDialog.Companion.newInstance(R.id.rc_premium_dialog).show(getSupportFragmentManager(), "premium_dialog");
									break;
								case "random":
									RandomPremiumDialog.Companion.newInstance(R.id.rc_premium_dialog).show(getSupportFragmentManager(), "premium_dialog");
									break;
								default:
									break;
							}
						}
					}

					@Override
					public void doSomethingElse() {
						boolean noLocationNotShowing = !isShowed(NoLocationDialogFragment.class.getName());
						boolean noInternetNotShowing = !isShowed(NoInternetConnectionDialogFragment.class.getName());
						if (noLocationNotShowing && noInternetNotShowing && !myLocationManager.getAvailable()) {
							handler.postDelayed(showNoLocationDialogTask, 8000);
						} else if (noLocationNotShowing && noInternetNotShowing && !myNetworkManager.getAvailable()) {
							handler.postDelayed(showNoInternetConnectionDialogTask, 4000);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onAccessFineLocationDenied() {
		super.onAccessFineLocationDenied();
		if (!locationAndWeatherTaskStarted) {
			locationAndWeatherTaskStarted = true;
			runLocationAndWeather();
			if (!this.isInitialized()) {
				this.setInitializeListener(new OnInitializeListener() {
					@Override
					public void onPurchaseUpdated() {
						if (!saveInstanceStateCalled) {
							xxx();
						}
					}
				});
			} else {
				xxx();
			}
		}
	}

	@Override
	protected void onAccessFineLocationGranted() {
		super.onAccessFineLocationGranted();
		if (!locationAndWeatherTaskStarted) {
			locationAndWeatherTaskStarted = true;
			runLocationAndWeather();
			if (!this.isInitialized()) {
				this.setInitializeListener(new OnInitializeListener() {
					@Override
					public void onPurchaseUpdated() {
						if (!saveInstanceStateCalled) {
							xxx();
						}
					}
				});
			} else {
				xxx();
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		configureWindow(getWindow());

		super.onCreate(savedInstanceState);

		// The application object must implement both provider interfaces and
		// WeatherShotApplication, or these casts throw ClassCastException. The managers are shared
		// across activities and follow this activity's lifecycle as observers.
		myNetworkManager = ((MyNetworkManagerProvider) getApplicationContext()).getMyNetworkManager();
		myLocationManager = ((MyLocationManagerProvider) getApplicationContext()).getMyLocationManager();
		getLifecycle().addObserver(myNetworkManager);
		getLifecycle().addObserver(myLocationManager);
		locationFilter = new LocationFilter(this.getApplicationContext());
		saveInstanceStateCalled = false;
		// The final true means preference defaults are applied only if they have not been applied
		// before, so user-changed values are kept.
		PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences_settings, true);
		session = ((WeatherShotApplication) getApplicationContext()).getSession();
		handler = new Handler();
		initializeDialogs();
		deleteExpiredCacheTask = new Runnable() {
			@Override
			public void run() {
				Logcat.DEBUG.log(ConfigurationActivity.this.getClass(), "Expired cache deleted.");
				OfflineFoursquarePlaceDao.getInstance(Realm.getDefaultInstance()).deleteExpired();
				OfflineGeocodingDao.getInstance(Realm.getDefaultInstance()).deleteExpired();
				OfflinePlaceSearchDao.getInstance(Realm.getDefaultInstance()).deleteExpired();
				OfflineWorldWeatherOnlineDao.getInstance(Realm.getDefaultInstance()).deleteExpired();
				OfflineWundergroundDao.getInstance(Realm.getDefaultInstance()).deleteExpired();
				OfflineGeocoderDao.getInstance(Realm.getDefaultInstance()).deleteExpired();
				OfflinePlaceLikelihoodDao.getInstance(Realm.getDefaultInstance()).deleteExpired();
			}
		};
		// Cache cleanup runs 8000 ms after creation. onStop removes it, and onCreate is the only
		// place it is posted. So if the activity stops within 8 seconds, the cleanup does not run
		// for this instance.
		handler.postDelayed(deleteExpiredCacheTask, 8000);
		frequencyCapsManager = ((WeatherShotApplication) getApplicationContext()).getFrequencyCapsManager();
		remoteConfig = ((RemoteConfigProvider) getApplicationContext()).getRemoteConfig();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Batch.onDestroy(this);
	}

	@Override
	public void onDialogResult(int requestCode, int resultCode, Bundle data) {
		switch (requestCode) {
			case R.id.rc_no_location_dialog:
				// isChangingConfigurations keeps a dialog torn down by rotation from starting the
				// next step. No-internet is posted with its 4000 ms delay unless it is already
				// showing.
				if (!isChangingConfigurations() && !isShowed(NoInternetConnectionDialogFragment.class.getName())) {
					handler.postDelayed(showNoInternetConnectionDialogTask, 4000);
				}
				break;
			case R.id.rc_on_boarding_premium_dialog:
				// Only an OK result marks the intro premium dialog done. Any other result leaves
				// the flag unset, so onStart keeps skipping xxx.
				if (resultCode == DialogFragmentCallback.Companion.getRESULT_OK() && !isChangingConfigurations()) {
					new MyProperties(this).setIntroPremiumDialogDone(true);

					// If the start-up permissions are missing, they are requested and xxx is not
					// called in this branch. Otherwise xxx follows billing initialization, as in
					// onStart.
					if (!EasyPermissions.hasPermissions(this, REQUESTED_PERMISSIONS_ON_START)) {
						EasyPermissions.requestPermissions(this, "To function properly, WeatherShot needs your permissions. Allow permissions for WeatherShot", AndroidUtil.normalizeId(R.id.rc_required_permission), REQUESTED_PERMISSIONS_ON_START);

					} else {
						if (!isInitialized()) {
							System.out.println("ConfigurationActivity.onStart isn't initialized");
							this.setInitializeListener(new OnInitializeListener() {
								@Override
								public void onPurchaseUpdated() {
									System.out.println("ConfigurationActivity.onStart.onPurchaseUpdated saveInstanceStateCalled=" + saveInstanceStateCalled);
									if (!saveInstanceStateCalled) {
										xxx();
									}
								}
							});
						} else {
							System.out.println("ConfigurationActivity.onStart is initialized");
							xxx();
						}
					}
				}
				break;
			case R.id.rc_premium_dialog:
				if (!isChangingConfigurations()) {
					boolean noLocationNotShowing = !isShowed(NoLocationDialogFragment.class.getName());
					boolean noInternetNotShowing = !isShowed(NoInternetConnectionDialogFragment.class.getName());
					// Same location-first, network-second scheduling as xxx, so at most one system
					// dialog task is posted after the premium dialog closes.
					if (noLocationNotShowing && noInternetNotShowing && !myLocationManager.getAvailable()) {
						handler.postDelayed(showNoLocationDialogTask, 8000);
					} else if (noLocationNotShowing && noInternetNotShowing && !myNetworkManager.getAvailable()) {
						handler.postDelayed(showNoInternetConnectionDialogTask, 4000);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Batch.onNewIntent(this, intent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Clearing the flag here lets the deferred billing listeners call xxx again once the
		// activity is restored.
		saveInstanceStateCalled = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		saveInstanceStateCalled = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Set after super has saved state, because any fragment commit from here on would fail.
		saveInstanceStateCalled = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared on each start so deferred listeners can show dialogs again.
		saveInstanceStateCalled = false;
		Batch.onStart(this);
		// The dismiss callbacks are registered before any show task can be posted later in this
		// method.
		myLocationManager.registerLocationCallback(locationCallback);
		myNetworkManager.registerNetworkCallback(networkCallback);
		// Wired on every start, even without permission. deInitializeLocationAndWeather in onStop
		// undoes it on every stop.
		configureLocationAndWeather();
		if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Marking the start here keeps a later permission callback from repeating
			// runLocationAndWeather and xxx. xxx needs both the intro dialog and the intro premium
			// dialog to be done.
			locationAndWeatherTaskStarted = true;
			runLocationAndWeather();
			MyProperties myProperties = new MyProperties(this);
			if (myProperties.isDoneIntroDialog()) {
				if (myProperties.isDoneIntroPremiumDialog()) {
					if (!this.isInitialized()) {
						System.out.println("ConfigurationActivity.onStart isn't initialized");
						this.setInitializeListener(new OnInitializeListener() {
							@Override
							public void onPurchaseUpdated() {
								System.out.println("ConfigurationActivity.onStart.onPurchaseUpdated saveInstanceStateCalled=" + saveInstanceStateCalled);
								if (!saveInstanceStateCalled) {
									xxx();
								}
							}
						});
					} else {
						System.out.println("ConfigurationActivity.onStart is initialized");
						xxx();
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Batch.onStop(this);

		// Cancels the pending cache cleanup if it has not run yet.
		handler.removeCallbacks(deleteExpiredCacheTask);
		// Cleared only when permission is held. Without it, a value set by a permission callback
		// stays true across the stop, and the next start's permission callbacks skip their
		// sequence.
		if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			locationAndWeatherTaskStarted = false;
		}
		deInitializeLocationAndWeather();
		// Pending show tasks are cancelled so no dialog commit runs while the activity is stopped.
		handler.removeCallbacks(showNoLocationDialogTask);
		handler.removeCallbacks(showNoInternetConnectionDialogTask);
		// Dismiss callbacks registered in onStart are removed here.
		myLocationManager.unregisterLocationCallback(locationCallback);
		myNetworkManager.unregisterNetworkCallback(networkCallback);
	}

	/**
	 * Builds a premium feature dialog with Subscribe and Not now buttons but does not show it; the
	 * caller must call show on the returned dialog.
	 */
	public AlertDialog promoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ConfigurationActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
		builder.setTitle("WeatherShot premium");
		builder.setMessage("\u2713 All premium sets\n\u2713 High quality sharing\n\u2713 Fresh content every month\n\u2713 No watermark");
		builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}
}
