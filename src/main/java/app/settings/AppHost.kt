/*
 * Base activity that connects network, location, billing and settings objects to the activity
 * lifecycle and reacts to dialog results. onCreate reads the lateinit services, builds a location
 * callback adapter and a DialogState from the stored weather source index. onResume and onPause
 * add and remove the same listener instances, and onResume re-reads the stored source. Dialog
 * results and offline purchase events lead to retryRunnable, which is posted on the shared handler
 * or run directly. onDestroy cancels any pending post.
 */
package app.settings

import adapters.LocationCallbackAdapter
import analytics.firebase.DelegateHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider as ViewModelLocator
import app.hilt.fragment.ActionHandler
import app.intro.DispatchingLambda
import app.location.LocationTracker
import app.location.NetworkMonitor
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.SettingsStore
import app.premium.BillingManager
import app.premium.SocialBadgeController
import apptentive.com.android.feedback.Apptentive
import apptentive.com.android.feedback.ApptentiveActivityInfo
import com.batch.android.Batch
import mobi.cylerix.photoweather.R
import remoteconfig.BillingConfig
import remoteconfig.RemoteConfig
import helpers.ViewModelFactoryHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ee.ActivityResultListener
import ee.AlternateConfirmDialogFragment
import ee.ConfirmDialogFragment
import org.greenrobot.eventbus.Subscribe
import events.OpenLinkEvent
import java.util.Vector
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.MainFragmentViewModel
import observable.DialogState
import preferences.DefaultPreferences
import tasks.IndexedRunnable
import tracking.ViewFinder
import weather.WeatherDataSourceType
import whitelist.WhitelistChecker

/**
 * Base activity that wires the injected network, location, billing and settings services into the
 * lifecycle, answers dialog results with an Apptentive engagement and a delayed retry, and keeps
 * the selected weather data source in sync with the settings.
 */
abstract class AppHost : BaseActivity(), ApptentiveActivityInfo, ActivityResultListener {

    /**
     * These must be assigned before onCreate reads them, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var networkManager: NetworkMonitor
    lateinit var locationManager: LocationTracker
    lateinit var settings: AppSettings
    lateinit var session: Session
    lateinit var appStateManager: RemoteConfig
    lateinit var userManagerRepository: SocialBadgeController
    lateinit var billingRepository: BillingManager
    /**
     * Both are filled in onCreate from a ViewModelProvider owned by this activity.
     */
    lateinit var dataViewModel: DataViewModel
    lateinit var mainFragmentViewModel: MainFragmentViewModel

    /**
     * Stays null until onCreate builds it, so the let calls in onResume and onPause do nothing
     * before then.
     */
    var locationCallback: LocationCallbackAdapter? = null
    /**
     * Its observers Vector is changed only while holding this object's monitor, in onResume and
     * onPause.
     */
    var sourceManager: DialogState? = null
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity.
     */
    val handler = Handler()
    /**
     * Each listener is created once so that onPause removes the same instance that onResume added,
     * because removal matches by identity.
     */
    val sourceListener = HostHolder(this)
    val locationObserver = ClosePanelCallback(this)
    val networkObserver = FragmentRemovalListener(this)

    /**
     * One shared instance lets the single removeCallbacks in onDestroy cancel every post made by
     * onPromptResult.
     */
    val retryRunnable = IndexedRunnable(this, 4)

    init {
        // The listener runs when the context becomes available inside super.onCreate, which comes
        // before onCreate reads any lateinit service.
        addOnContextAvailableListener(MenuActionListener(this, 1))
    }

    final override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewModelFactoryHelper.wrap(newBase))
    }

    /**
     * Every branch is skipped during configuration changes, so recreating the activity neither
     * engages Apptentive nor schedules a retry.
     */
    override fun onPromptResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        when (requestCode) {
            2131363152 ->
                if (!isChangingConfigurations) {
                    val clazz =
                        ConfirmDialogFragment::class.java
                    val statementFragment = supportFragmentManager.findFragmentByTag(clazz.name)
                    // The retry is posted 4000 ms later only when no ConfirmDialogFragment is
                    // attached by its class-name tag.
                    if (statementFragment == null || statementFragment.isDetached) {
                        handler.postDelayed(retryRunnable, 4000L)
                    }
                }

            2131363155 ->
                if (!isChangingConfigurations) {
                    val clazz =
                        ConfirmDialogFragment::class.java
                    val statementFragment = supportFragmentManager.findFragmentByTag(clazz.name)
                    val isStatementDetached = statementFragment == null || statementFragment.isDetached

                    val textFragment = supportFragmentManager.findFragmentByTag(AlternateConfirmDialogFragment::class.java.name)
                    val isTextFragmentDetached = textFragment == null || textFragment.isDetached

                    // The engagement happens only when neither confirm dialog is attached. The
                    // retry also needs the network to be unavailable.
                    if (isStatementDetached && isTextFragmentDetached) {
                        Apptentive.engage("engage_note")
                        if (!networkManager.available) {
                            handler.postDelayed(retryRunnable, 4000L)
                        }
                    }
                }

            // This branch needs RESULT_OK and an active purchase flow. EngagementDispatcher
            // receives the engagement result.
            2131363154 ->
                if (!isChangingConfigurations && resultCode == Activity.RESULT_OK && billingRepository.isPurchaseFlowActive) {
                    Apptentive.engage(
                        "engage_note",
                        null,
                        EngagementDispatcher(this, 0)
                    )
                    if (!networkManager.available) {
                        handler.postDelayed(retryRunnable, 4000L)
                    }
                }
        }
    }

    final override fun getApptentiveActivityInfo(): Activity {
        return this
    }

    final override fun onPermissionsChanged() {
        // Running in lifecycleScope ties ResetCoroutine to the activity, so it is cancelled when
        // the activity is destroyed.
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch(block = ResetCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val attributes = window.attributes
        // The crossfade rotation animation is set on the window before super.onCreate.
        attributes.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE
        window.attributes = attributes
        super.onCreate(savedInstanceState)
        Batch.onCreate(this)
        val billing = billingRepository
        val registeredLifecycle = lifecycle
        Log.i("Billing", "registerLifecycle() $registeredLifecycle")
        // The LiveData observers use this activity as owner, so they receive updates only while it
        // is active.
        registeredLifecycle.addObserver(billing)
        billingRepository.activeProducts.observe(this, FunctionObserver(0, ActionHandler(6)))
        billingRepository.pendingProducts.observe(this, FunctionObserver(0, ActionHandler(7)))
        billingRepository.activeSubscriptions.observe(this, FunctionObserver(0, DispatchingLambda(this, 3)))
        // GlobalScope is not cancelled with the activity, so the whitelist check can outlive it.
        GlobalScope.launch(Dispatchers.IO) { WhitelistChecker(this@AppHost, null).checkWhitelist() }
        val viewModelLocator = ViewModelLocator(this)
        dataViewModel = viewModelLocator.get(DataViewModel::class.java)
        mainFragmentViewModel = viewModelLocator.get(MainFragmentViewModel::class.java)
        // Both managers observe the lifecycle themselves, besides the callbacks that onResume and
        // onPause add and remove.
        lifecycle.addObserver(networkManager)
        lifecycle.addObserver(locationManager)
        val callbackAdapter = LocationCallbackAdapter(locationManager)
        val weatherFetcher = DelegateHolder(this)
        // The callback is set before the adapter is stored, so onResume registers an adapter that
        // is already wired.
        callbackAdapter.callback = weatherFetcher
        this.locationCallback = callbackAdapter
        val appContext = applicationContext
        val sharedPreferencesName = DefaultPreferences.getDefaultName(appContext)
        val sharedPreferences = appContext.getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE)
        val defaultPreferences = androidx.preference.PreferenceManager(appContext)
        defaultPreferences.sharedPreferencesName = sharedPreferencesName
        // Preferences from R.xml.preferences are inflated against the default-named file. The flag
        // is then written to a separate file named "_has_set_default_values".
        defaultPreferences.inflateFromResource(appContext, R.xml.preferences, null)
        sharedPreferences.edit().putBoolean("_has_set_default_values", true).apply()
        // The stored string is used as an index into WeatherDataSourceType.entries. The default
        // "1" picks entries[1], and a stored "0" picks entries[0]. A non-numeric value throws
        // NumberFormatException, and an out-of-range value throws IndexOutOfBoundsException.
        val defaultSource = 1.toString()
        val storedSource = (settings as SettingsStore)
            .preferences.getString("weather_data_source_type", defaultSource)
            ?: defaultSource
        sourceManager = DialogState(
            WeatherDataSourceType.entries[storedSource.toInt()]
        )
    }

    override fun onDestroy() {
        Batch.onDestroy(this)
        // Cancelling the pending retry here keeps it from running after the activity is destroyed.
        handler.removeCallbacks(retryRunnable)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: OpenLinkEvent) {
        // When online, the purchase uses the event's productId, falling back to
        // BillingConfig.DEFAULT_PRODUCT when that is null. When offline, retryRunnable runs at
        // once on the calling thread instead of being posted.
        if (networkManager.available) {
            val str = event.productId
            if (str != null) {
                billingRepository.launchPurchase(this, str)
            } else {
                billingRepository.launchPurchase(this, BillingConfig.DEFAULT_PRODUCT)
            }
        } else {
            retryRunnable.run()
        }
    }

    final override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Batch.onNewIntent(this, intent)
    }

    final override fun onPause() {
        val sourceHolder = sourceManager
        if (sourceHolder != null) {
            // This lock matches the one in onResume, so adding and removing the listener cannot
            // interleave.
            synchronized(sourceHolder) {
                (sourceHolder.observers as Vector<*>).removeElement(sourceListener)
            }
        }
        // Callbacks are removed in the reverse order of their registration in onResume.
        networkManager.removeCallback(networkObserver)
        locationCallback?.let(locationManager::removeCallback)
        locationManager.removeCallback(locationObserver)
        Apptentive.unregisterApptentiveActivityInfoCallback()
        super.onPause()
    }

    final override fun onResume() {
        super.onResume()
        Apptentive.registerApptentiveActivityInfoCallback(this)
        locationManager.addCallback(locationObserver)
        locationCallback?.let(locationManager::addCallback)
        networkManager.addCallback(networkObserver)
        val sourceHolder = sourceManager
        if (sourceHolder != null) {
            synchronized(sourceHolder) {
                @Suppress("UNCHECKED_CAST")
                val observers = sourceHolder.observers as Vector<Any>
                // The contains check keeps repeated resumes from adding sourceListener twice.
                if (!observers.contains(sourceListener)) {
                    observers.addElement(sourceListener)
                }
            }
            // The source is read again because the setting may have changed while the activity was
            // paused. For example, a stored "2" while dataSourceType is entries[1] triggers
            // updateDataSourceType(entries[2]). An equal value leaves it untouched.
            val defaultSource = 1.toString()
            val storedSource = (settings as SettingsStore)
                .preferences.getString("weather_data_source_type", defaultSource)
                ?: defaultSource
            val weatherDataSourceType = WeatherDataSourceType.entries[storedSource.toInt()]
            if (sourceHolder.dataSourceType != weatherDataSourceType) {
                sourceHolder.updateDataSourceType(weatherDataSourceType)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Batch.onStart(this)
        // onStop undoes Batch and ViewFinder in the reverse order of their setup here.
        ViewFinder.attach(this)
    }

    override fun onStop() {
        ViewFinder.detach(this)
        Batch.onStop(this)
        super.onStop()
    }
}
