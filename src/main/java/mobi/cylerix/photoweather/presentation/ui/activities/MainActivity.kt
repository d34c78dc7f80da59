/*
 * Hosts the app's main screen: it puts a MainFragment into R.id.main_container, fills its
 * repositories in inject(), picks weather data sources from remote config, and routes back
 * presses, volume keys and result callbacks through the nested fragment managers. inject() must
 * run before onCreate's body and the callbacks, because they read the fields it assigns. EventBus
 * handlers react to login, logout, badge updates, social analytics and cache clearing. onStart
 * starts the current user's listener and onStop detaches it, after onStop has saved the last shown
 * place and written caches to disk. Several paths fetch weather the same way: past weather when
 * the session date was chosen by the user, otherwise present weather with the language falling
 * back to "en", followed in either case by a secondary "second_places_weather_wars" fetch.
 */
package mobi.cylerix.photoweather.presentation.ui.activities

import mirinor.MiriNorFragment

import app.hilt.fragment.ActionHandler

import dialoglisteners.ExitConfirmListener

import android.app.Application
import androidx.appcompat.app.AlertDialog

import diskcache.SavePlaceCacheCoroutine

import navigation.ToolbarDrawerDelegate

import events.ActivityListResetEvent
import events.ActivityReloadEvent
import events.CaptureMode
import events.ClearCacheEvent
import events.ModeEvent
import events.SocialAnalyticsEvent
import events.VolumeKeyEvent

import app.explore.ExploreFragment

import ee.ActivityResultListener

import app.location.NetworkMonitor
import app.location.LocationTracker

import app.settings.AppHost
import app.settings.DialogShowListener
import app.settings.MenuActionListener

import injection.ActivityComponentImpl
import android.content.Intent



import app.camera.ui.ActionDialogFragment
import app.camera.ui.ErrorDialogFragment
import app.camera.ui.MainFragment

import app.retrofit.AdapterClickListener

import preferences.DefaultPreferences

import prompts.BaseActivity

import notifications.scheduling.NotificationScheduler
import notifications.scheduling.PushResponse

import remoteconfig.RemoteConfig
import remoteconfig.RemoteConfigHelper

import services.BadgesAction
import app.premium.BadgesManager
import services.BadgesManagerHelper
import app.premium.BadgesUpdatedEvent
import app.premium.BillingManager
import app.premium.SocialBadgeController

import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.SessionStore

import socialtracking.SocialAnalytics

import startup.hooks.ProcessHook
import startup.init.StartupHook

import stats.Analytics
import language.LanguageSupport
import stats.AnalyticsConfig

import statscore.Logger2
import statscore.StringUtils

import tasks.TaskSuccessListener

import analytics.api.AnalyticsRegistry
import analytics.api.Marker

import app.shared.NavigationArgs

import app.viewmodel.data.RefreshForecastJob

import viewtracking.ViewFinder

import app.weather.WeatherRepository
import app.weather.WriteDiskCacheCoroutine

import forecast.AerisWeatherDataSource
import forecast.DarkSkyDataSource
import forecast.ForecastClient
import forecast.WorldWeatherOnlineDataSource

import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.widget.AutoCompleteTextView

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.lifecycle.viewModelScope

import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage

import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.features.social.model.SocialPost
import com.google.firebase.firestore.DocumentSnapshot
import app.social.feed.PostDetailFragment
import app.social.feed.PostFragmentFactory
import app.shared.TemperatureFormatter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppHost(), FragmentOnAttachListener, BaseActivity {

    companion object {
        const val NO_REQUEST_CODE = 0

        /**
         * onBadgeDataUpdate calls this for three managers in turn: the activity's own,
         * MainFragment's child manager, and HomeFragment2's child manager.
         */
        @JvmStatic
        fun isClaimFragmentVisible(fm: FragmentManager): Boolean {
            // True only for a MiriNorFragment under its class-name tag whose "claim" argument
            // is true and which is visible. Missing arguments count as false.
            var result = false
            val claimsFragment = fm.findFragmentByTag(MiriNorFragment::class.java.name)
            if (claimsFragment is MiriNorFragment) {
                val args = claimsFragment.arguments
                val isClaim = args?.getBoolean(
                    "claim",
                    false
                ) ?: false
                if (isClaim) {
                    result = claimsFragment.isVisible
                }
            }
            return result
        }
    }

    init {
        // The listener is built with this activity and 2. It is registered in the constructor so
        // that it runs when the context becomes available, which happens inside super.onCreate,
        // before the rest of onCreate.
        addOnContextAvailableListener(MenuActionListener(this, 2))
    }

    /**
     * Makes inject assign the dependencies only once, even if it is called again. ProcessHook and
     * StartupHook still run on every call.
     */
    var dependenciesInjected: Boolean = false
    /**
     * Like weatherRepository below, this is assigned only in inject(). Reading it before inject()
     * throws UninitializedPropertyAccessException.
     */
    lateinit var badgesRepository: BadgesManager
    lateinit var weatherRepository: WeatherRepository

    override fun onPromptResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onPromptResult(requestCode, resultCode, data)
        // Every added fragment that takes results (MainFragment among them) gets the result before
        // this activity handles its own request codes.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment != null && fragment.isAdded) {
                if (fragment is ActivityResultListener) {
                    fragment.onDialogResult(requestCode, resultCode, data)
                }
            }
        }
        // Only two request codes are handled here. Any other code has reached the listening
        // fragments and is then ignored.
        when (requestCode) {
            // Nothing happens unless the result is RESULT_OK, the bundle is non-null and it holds
            // a "latLng" value.
            R.id.place_picker -> if (resultCode == RESULT_OK && data != null) {
                val latLng = data.getParcelable<LatLng?>("latLng")
                if (latLng != null) {
                    // A date the user picked sends the fetch to past weather for that date.
                    // Otherwise present weather is fetched for the picked point.
                    if ((session as SessionStore).isSessionDateFromUser()) {
                        dataViewModel?.fetchPastWeather(
                            "past_weather_wars",
                            latLng.latitude,
                            latLng.longitude,
                            (session as SessionStore).getSessionDate()
                        )
                    } else {
                        // A device language missing from LanguageSupport.supportedLanguages is
                        // replaced by "en". Unlike onBackPressed, the language is not lowercased
                        // here before the check.
                        var locale = Locale.getDefault().language
                        if (!LanguageSupport.supportedLanguages.contains((locale))) {
                            locale = "en"
                        }
                        dataViewModel?.fetchWeatherForLocation(
                            "present_weather_wars",
                            latLng.latitude,
                            latLng.longitude,
                            locale
                        )
                    }
                    // The secondary fetch runs after either branch, so every picked place triggers
                    // two requests.
                    dataViewModel?.fetchWeather(
                        latLng.latitude,
                        latLng.longitude,
                        "second_places_weather_wars"
                    )
                }
            }

            // On RESULT_OK a dialog fragment with argument 55 is added: ActionDialogFragment for
            // premium users, ErrorDialogFragment for everyone else.
            2131363155 -> if ((resultCode == RESULT_OK)) {
                val fragmentManager: FragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                val premiumPrompt: Fragment = if (billingRepository.isPremium()) {
                    ActionDialogFragment.newInstance(55)
                } else {
                    ErrorDialogFragment.newInstance(55)
                }
                // The enter animation is show_in and the pop-exit animation is show_out. A 0 means
                // no animation for the exit and pop-enter slots.
                transaction.setCustomAnimations(
                    R.anim.show_in,
                    0,
                    0,
                    R.anim.show_out
                )
                // Added without a container and tagged with its class name. commit() schedules the
                // transaction instead of running it at once.
                transaction.add(premiumPrompt, premiumPrompt.javaClass.name)
                transaction.commit()
            }
        }
    }

    override fun showPost(post: SocialPost) {
        // DialogFragment.show commits a transaction, and committing after state is saved throws
        // IllegalStateException. The post is therefore dropped in that case.
        if (!supportFragmentManager.isStateSaved) {
            PostFragmentFactory.newInstance(0, post, -1).show(supportFragmentManager, PostDetailFragment::class.java.name)
        }
    }

    override fun showUserProfile(snapshot: DocumentSnapshot) {
        // toObject gives null for a missing document, and then no profile is opened.
        val user = snapshot.toObject(SocialUser::class.java) ?: return
        // The social screens open one another in R.id.container: the profile goes to the fragment manager that holds it.
        val screen = findViewById<ViewGroup>(R.id.container)?.getChildAt(0) ?: return
        // FragmentManager.findFragment throws IllegalStateException if the first child of
        // R.id.container does not belong to a fragment.
        TemperatureFormatter(FragmentManager.findFragment<Fragment>(screen).parentFragmentManager, appStateManager)
            .openProfile(user, userManagerRepository.currentUser, true)
    }

    override fun inject() {
        // Both hooks run on every call, before the one-time guard.
        ProcessHook.process(this)
        StartupHook.attach(this)
        if (!dependenciesInjected) {
            dependenciesInjected = true
            // Each provider result is cast to a concrete type. A provider returning another type
            // fails here with ClassCastException.
            val component =
                (generatedComponent() as ActivityComponentImpl).appComponent
            lifecycleHelper = component.analyticsProvider.get() as Marker
            networkManager = component.networkManagerProvider.get() as NetworkMonitor
            locationManager = component.locationTrackerProvider.get() as LocationTracker
            settings = component.settingsProvider.get() as AppSettings
            session = component.sessionProvider.get() as Session
            appStateManager = component.remoteConfigProvider.get() as RemoteConfig
            userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
            billingRepository = component.billingManagerProvider.get() as BillingManager
            badgesRepository = component.badgesManagerProvider.get() as BadgesManager
            weatherRepository = component.weatherRepositoryProvider.get() as WeatherRepository
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // This follows the same fetch flow as the R.id.place_picker case in onPromptResult,
            // but reads "latLng" from Intent extras.
            1370 -> {
                if ((resultCode == RESULT_OK)) {
                    if (data != null) {
                        val latLng: LatLng? = data.getParcelableExtra("latLng")

                        latLng?.let {
                            if ((session as SessionStore).isSessionDateFromUser()) {
                                dataViewModel?.fetchPastWeather(
                                    "past_weather_wars",
                                    it.latitude,
                                    it.longitude,
                                    (session as SessionStore).getSessionDate()
                                )
                            } else {
                                val locale = Locale.getDefault().language
                                dataViewModel?.fetchWeatherForLocation(
                                    "present_weather_wars",
                                    it.latitude,
                                    it.longitude,
                                    if (LanguageSupport.supportedLanguages.contains(locale)) locale else "en"
                                )
                            }

                            dataViewModel?.fetchWeather(
                                it.latitude,
                                it.longitude,
                                "second_places_weather_wars"
                            )
                        }

                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Uses the innermost fragment manager: the activity's, then MainFragment's child manager,
        // then HomeFragment2's child manager when that fragment exists.
        var fm = supportFragmentManager
        val mainFragment = fm.findFragmentByTag(
            MainFragment::class.java.name
        )
        if (mainFragment != null) {
            fm = mainFragment.childFragmentManager
            fm.findFragmentByTag(
                "app.camera.ui.HomeFragment2"
            )?.let {
                fm = it.childFragmentManager
            }
        }

        // With an empty back stack, the action depends on currentPage. Page 2 closes the drawer,
        // clears the Explore search or asks to exit. Page 0 with a user-chosen place or date
        // resets to current weather. Page 1 uses default back handling. Everything else, including
        // a null view model, switches to social mode.
        if (fm.backStackEntryCount == 0) {
            val mainViewModel =
                mainFragmentViewModel
            if (mainViewModel != null && (mainViewModel.currentPage == 2)) {
                val layout = findViewById<DrawerLayout?>(R.id.drawer_layout)

                if (layout != null) {
                    if (layout.isDrawerOpen(Gravity.LEFT)) {
                        layout.closeDrawers()
                        return
                    }
                }

                val fragmentSearch = fm.findFragmentByTag(
                    ExploreFragment::class.java.name
                )
                // Explore search back logic
                if ((fragmentSearch != null) && (fragmentSearch is ExploreFragment)) {
                    // The double negation means: the search is cleared and back is consumed only
                    // when the fragment is visible, its binding is non-null and the search input
                    // has focus.
                    if (!((!fragmentSearch.isVisible()) || (fragmentSearch.binding == null) || (!(fragmentSearch.binding!!.searchInput as AutoCompleteTextView).hasFocus()))) {
                        fragmentSearch.clearSearch()
                        return
                    }
                }

                // ask before leaving the app
                val builder = AlertDialog.Builder(
                    this,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                )
                builder.setTitle(R.string.TitleExitApp)
                builder.setMessage(
                    R.string.MessageExitApp
                )
                // OK runs ExitConfirmListener(this, 2). Cancel only dismisses the dialog.
                val dialog = builder
                    .setPositiveButton(
                        android.R.string.ok,
                        ExitConfirmListener(this, 2)
                    )
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                // DialogShowListener is given the dialog and 0, and it runs once the dialog is
                // shown.
                dialog.setOnShowListener(
                    DialogShowListener(
                        this,
                        dialog,
                        0
                    )
                )
                dialog.show()
            } else if (mainViewModel != null && mainViewModel.currentPage == 0 && ((session as SessionStore).isSessionLocationFromUser() || (session as SessionStore).isSessionDateFromUser())) {
                // back to current weather and location
                (session as SessionStore).clearSession()
                val viewModel = dataViewModel
                if (viewModel != null) {
                    // Empties every field of the cached past query, so it no longer holds the
                    // user-chosen place, date or response. requestTime is reset to 0.
                    val query = viewModel.weatherCache.pastQuery
                    query.location = null
                    query.date = null
                    query.language = null
                    query.tag = null
                    query.response = null
                    query.requestTime = 0L
                    // With no best location, the session and the past query are still cleared, but
                    // nothing is fetched.
                    val location = locationManager.getBestLocation()
                    if (location != null) {
                        val latitude = location.latitude
                        val longitude = location.longitude
                        // Languages outside LanguageSupport.supportedLanguages fall back to "en"; for
                        // example, "xx" becomes "en".
                        val language = Locale.getDefault().language.lowercase(Locale.ROOT)
                        viewModel.fetchWeatherForLocation(
                            "default",
                            latitude,
                            longitude,
                            if (!LanguageSupport.supportedLanguages.contains(language)) "en" else language
                        )
                        // Both fetches use the tag "default", where the picker paths use their own
                        // tags.
                        viewModel.fetchWeather(latitude, longitude, "default")
                    }
                }
            } else if (mainViewModel != null && mainViewModel.currentPage == 1) {
                super.onBackPressed()
            } else {
                EventBus.getDefault().post(ModeEvent(CaptureMode.SOCIAL, true))
            }
        } else {
            val mainViewModel = mainFragmentViewModel
            // On page 2 the back press pops the inner manager found above. On other pages it goes
            // to the default handling.
            if (mainViewModel != null && mainViewModel.currentPage == 2) {
                fm.popBackStack()
            } else {
                super.onBackPressed()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash-screen library requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The two values are decoded from Base64 when the activity is created.
        val analyticsConfig =
            AnalyticsConfig(
                String(Base64.decode("Ynlzc19hZDQ0ZmVmMQ==", Base64.NO_WRAP), Charsets.UTF_8),
                String(Base64.decode("NmMxOTI2ZDcwMDFiYTJjNmIxNWUxYjA4ZGI0Y2ZiOGE", Base64.NO_WRAP), Charsets.UTF_8)
            )
        val userManager: NavigationArgs? =
            userManagerRepository.currentUser
        if (userManager != null) {
            val user: SocialUser =
                userManager.user
            // Only a signed-in user's id is attached to the config.
            analyticsConfig.userId = user.id
        }
        // set up the shared analytics client; failures are only reported
        try {
            val appId = analyticsConfig.appId
            // Records whether a client already existed before this one replaces it.
            Analytics.reinitialized = Analytics.instance != null
            // An app id ending in "_sl" is also stored as StringUtils.sdkKey.
            if (appId.endsWith("_sl")) {
                StringUtils.sdkKey = appId
            }
            Analytics.instance = Logger2.create(this, AnalyticsConfig.toOptions(analyticsConfig))
        } catch (e: IOException) {
            StringUtils.report(e)
            Analytics.instance = null
        } catch (e: Throwable) {
            StringUtils.report(e)
        }
        // Requests the messaging token. Only success is handled, by
        // TaskSuccessListener(ActionHandler(8), 4).
        FirebaseMessaging.getInstance().token.addOnSuccessListener(
            TaskSuccessListener(
                ActionHandler(8),
                4
            )
        )

        val mainFragment = MainFragment()
        // commitNow attaches MainFragment synchronously, because reading childFragmentManager on a
        // fragment that is not yet attached throws IllegalStateException.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, mainFragment, MainFragment::class.java.name)
            .commitNow()
        backStackPressedManager = ToolbarDrawerDelegate(
            AdapterClickListener(
                mainFragment.childFragmentManager
            )
        )

        if (savedInstanceState != null) {
            // Restored after the delegate exists, and only when the activity is recreated.
            backStackPressedManager.restoreState(savedInstanceState)
        }

        // An activity opened from a push notification logs a "push_response" event to the
        // "firebase" tracker. Title and message are cut to 100 characters, so a 150-character
        // title keeps its first 100.
        val pushResponse = intent.getParcelableExtra<PushResponse?>("PushResponseExtra")
        if (pushResponse != null) {
            val tracker = (lifecycleHelper as AnalyticsRegistry).getTracker("firebase")
            if (tracker != null) {
                val bundle = Bundle()
                bundle.putString(
                    "content_name",
                    (pushResponse.title).take(100)
                )
                bundle.putString(
                    "content_description",
                    (pushResponse.message).take(100)
                )
                bundle.putString(
                    "type",
                    pushResponse.responseType
                )
                val timestamp = pushResponse.timestamp
                bundle.putLong("timestamp", timestamp)
                tracker.accept(bundle, "push_response")
            }
        }

        // setting up a weather data source according to a remote config
        when ((appStateManager as RemoteConfigHelper).getString("weather_provider")) {
            "AERIS" -> if (weatherRepository.remoteSource !is AerisWeatherDataSource) {
                weatherRepository.remoteSource = AerisWeatherDataSource(applicationContext)
            }

            "DARK_SKY" -> if (weatherRepository.remoteSource !is DarkSkyDataSource) {
                weatherRepository.remoteSource = DarkSkyDataSource()
            }

            else -> if (weatherRepository.remoteSource !is ForecastClient) {
                weatherRepository.remoteSource = ForecastClient(applicationContext)
            }
        }
        // The diskCache field is filled with a data source: WorldWeatherOnlineDataSource for
        // "WORLD_WEATHER", AerisWeatherDataSource for any other value.
        when ((appStateManager as RemoteConfigHelper).getString("past_weather_provider")) {
            "WORLD_WEATHER" -> if (weatherRepository.diskCache !is WorldWeatherOnlineDataSource) {
                weatherRepository.diskCache = WorldWeatherOnlineDataSource(applicationContext)
            }

            else -> if (weatherRepository.diskCache !is AerisWeatherDataSource) {
                weatherRepository.diskCache = AerisWeatherDataSource(applicationContext)
            }
        }

        // Registers this activity to be told of every fragment attached to the support fragment
        // manager.
        supportFragmentManager.addFragmentOnAttachListener(this)

        // This block runs only on a fresh start, not when the activity is recreated, for example
        // after recreate() on logout.
        if (savedInstanceState == null) {
            val prefs = getSharedPreferences(
                "q_call_time",
                MODE_PRIVATE
            )
            val current = System.currentTimeMillis()
            val fiveMinutes = 5 * 60 * 1000L
            // The cutoff is 300000 ms. If the last wipe was at 1000000 and now is 1400000, the gap
            // is 400000, so the file is wiped. A missing key reads as 0, so the first start always
            // wipes.
            if (current - prefs.getLong(
                    "last_app_start_cache_wipe",
                    0
                ) > fiveMinutes
            ) {
                // SharedPreferences.Editor applies clear() before any puts in the same edit, so
                // the new timestamp survives the wipe.
                prefs.edit().clear().apply { putLong("last_app_start_cache_wipe", current) }
                    .apply()
            }

            val notificationPrefs = getSharedPreferences(
                "notification_prefs",
                MODE_PRIVATE
            )
            // notification_prefs is emptied on every fresh start.
            notificationPrefs.edit().clear().apply()

            val notificationScheduler = NotificationScheduler(
                this
            )
            val defaultPreferences =
                this.getSharedPreferences(
                    DefaultPreferences.defaultName(this),
                    MODE_PRIVATE
                )
            // A missing setting counts as true, so notifications are scheduled by default.
            if (defaultPreferences.getBoolean(
                    "key_notifications_general",
                    true
                )
            ) {
                notificationScheduler.scheduleAll()
            } else {
                notificationScheduler.cancel("WeatherShotNotificationScenario")
            }

            val badgesRepo = badgesRepository
            val app = FirebaseApp.getInstance("social")
            // Badge metadata is requested only when a user is signed in to the "social"
            // FirebaseApp. The result goes to BadgesManagerHelper(badgesRepo, 1).
            if (FirebaseAuth.getInstance(app).currentUser != null) {
                val storage = FirebaseStorage.getInstance(app)
                val storageRef = storage.getReference("achievements/badges.json")
                val metadataTask = storageRef.metadata
                metadataTask.addOnSuccessListener(TaskSuccessListener(BadgesManagerHelper(badgesRepo, 1), 18))
            }
        }
        val viewModel = dataViewModel
        if (viewModel != null) {
            // Runs on every onCreate, including recreation. Because it uses viewModelScope, it is
            // cancelled when the view model is cleared.
            viewModel.viewModelScope.launch(Dispatchers.IO) { RefreshForecastJob(viewModel).run() }
        }
    }

    public override fun onDestroy() {
        val userManager: NavigationArgs? =
            userManagerRepository.currentUser
        if (userManager != null) {
            val currentUser =
                userManager.user
            // The user's posts are saved before super.onDestroy.
            currentUser?.savePostsToLocalHistory(applicationContext)

        }
        super.onDestroy()
    }

    // volume keys are forwarded as an event while the camera mode is shown
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val mainViewModel =
            mainFragmentViewModel
        // Only page 0 takes over the volume keys. Returning true consumes them, so the system
        // volume is not changed.
        if (mainViewModel != null && (mainViewModel.currentPage == 0 )) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                EventBus.getDefault().post(VolumeKeyEvent())
                return true
            } else {
                return super.onKeyDown(keyCode, event)
            }
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * With the default POSTING mode, this and the other unmarked handlers run on the thread that
     * posted the event.
     */
    @Subscribe
    fun onSocialAnalyticsEvent(event: SocialAnalyticsEvent) {
        SocialAnalytics.logEvent(
            this,
            event.category,
            event.action, event.label
        )
    }

    @Subscribe
    fun onLogInEvent(event: ActivityReloadEvent) {
        var oldUserManager: NavigationArgs? =
            userManagerRepository.currentUser
        if (oldUserManager != null) {
            // A login for the same user id changes nothing. For a new user, the old user's
            // listener is detached before the new user is stored.
            if (oldUserManager.user.id == event.user.id) {
                return
            }

            oldUserManager.listenerRegistration?.detach()
        }

        oldUserManager = NavigationArgs(
            applicationContext,
            event.user
        )
        userManagerRepository.updateUser(oldUserManager)

        val badgesRepo = badgesRepository
        // The badge refresh runs in the badges repository's scope with false and null.
        badgesRepo.scope.launch(
            block = BadgesAction(
                false, badgesRepo, null))

        // Listening starts only after the new user is stored in the repository.
        oldUserManager.startListening()
    }

    @Subscribe
    fun onLogOutEvent(event: ActivityListResetEvent) {
        var currentUserManager: NavigationArgs? =
            userManagerRepository.currentUser

        if (currentUserManager != null && currentUserManager.listenerRegistration != null) {
            currentUserManager.listenerRegistration?.detach() // unhook listener for current user
        }
        // recreate() rebuilds the activity with saved state. onCreate's fresh-start block is
        // skipped, but the data source selection and the forecast refresh run again.
        userManagerRepository.updateUser(null)
        recreate()
    }

    /**
     * MAIN mode is used because this handler may show a dialog fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgeDataUpdate(event: BadgesUpdatedEvent) {
        val user = userManagerRepository.currentUser
        val newBadge = event.badgeId
        val supportFm = supportFragmentManager
        var forbidClaims = isClaimFragmentVisible(supportFm)
        if (!forbidClaims) {
            val mainFragment = supportFragmentManager.findFragmentByTag(
                MainFragment::class.java.name
            )
            // A missing MainFragment or HomeFragment2 also blocks the dialog. For example, with
            // MainFragment present but no HomeFragment2, forbidClaims ends up true and nothing is
            // shown.
            forbidClaims =
                mainFragment == null || isClaimFragmentVisible(
                    mainFragment.childFragmentManager
                )
            if (!forbidClaims) {
                var homeFragment: Fragment? = null
                if (mainFragment != null && mainFragment.childFragmentManager != null) {
                    homeFragment = mainFragment.childFragmentManager
                        .findFragmentByTag("app.camera.ui.HomeFragment2")
                }
                forbidClaims =
                    homeFragment == null || isClaimFragmentVisible(homeFragment.childFragmentManager)
            }
        }
        // The badge dialog needs a signed-in user and a non-null badge id, and opens with its
        // claim flag set to true.
        if (user != null && newBadge != null && !forbidClaims) {
            MiriNorFragment.newInstance(user.user, newBadge, true).show(
                supportFragmentManager,
                MiriNorFragment::class.java.name
            )
        }
    }

    @Subscribe
    fun onClearCacheRequest(event: ClearCacheEvent) {
        val glide = Glide.get(this)
        // Glide requires clearDiskCache off the main thread and clearMemory on it. This handler
        // therefore expects to be posted from a background thread, and switches to the UI thread
        // for the memory clear.
        glide.clearDiskCache()
        runOnUiThread { glide.clearMemory() }
    }

    override fun onStart() {
        super.onStart()
        ViewFinder.register(this)

        val userManager: NavigationArgs? =
            userManagerRepository.currentUser
        // This pairs with the detach in onStop, so the user's listener is active only while the
        // activity is started.
        userManager?.startListening()
    }

    override fun onStop() {
        val viewModel = dataViewModel
        if (viewModel != null) {
            // keep the last shown place and write cached data to disk
            val cameraState = viewModel.preferenceLiveData
            val context = viewModel.getApplication<Application>()
            // The last place label and subtitle are saved to the default preferences under the
            // keys key_last_place_label and key_last_place_subtitle.
            context.getSharedPreferences(DefaultPreferences.defaultName(context), MODE_PRIVATE).edit()
                .putString(context.getString(R.string.key_last_place_label), cameraState.preferenceValue.value)
                .putString(context.getString(R.string.key_last_place_subtitle), cameraState.secondaryPreferenceValue.value)
                .apply()
            val diskCache = viewModel.diskCache
            // GlobalScope jobs are not tied to this activity, so the disk writes continue after it
            // stops or is destroyed.
            GlobalScope.launch(Dispatchers.IO) { SavePlaceCacheCoroutine(diskCache).invoke() }
            // The weather cache is written only when the view model holds weather data.
            if (viewModel.hasWeatherData) {
                val repository = viewModel.repository
                GlobalScope.launch(Dispatchers.IO) { WriteDiskCacheCoroutine(repository).invoke() }
            }
        }
        val userManager: NavigationArgs? =
            userManagerRepository.currentUser
        if (userManager != null) {
            // The listener is detached before ViewFinder is unregistered and before super.onStop,
            // and onStart starts it again.
            userManager.listenerRegistration?.detach()
        }
        ViewFinder.unregister(this)
        super.onStop()
    }

}
