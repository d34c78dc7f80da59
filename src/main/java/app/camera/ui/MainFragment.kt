/*
 * Hosts the main screen and routes it between three pages by swapping child fragments into the
 * content, mainContent and socialToolbar containers. On attach, a Hilt component manager wrapped
 * around the context supplies settings and remote config, which onCreateView needs to build the
 * TemperatureFormatter navigator. onCreateView then either shows the onboarding dialog or goes to
 * the saved or current page through showPageForUser, which first requires a signed-in user of the
 * "social" Firebase app. selectPage keeps currentPage and previousPage in the activity-scoped
 * MainFragmentViewModel, and EventBus subscribers and dialog results in onFragmentResult call it
 * or showPageForUser to change page later.
 */
package app.camera.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBindings
import apptentive.com.android.feedback.Apptentive
import app.intro.DispatchingLambda
import camera.AppCompatMode
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import remoteconfig.RemoteConfig
import dagger.hilt.internal.Preconditions
import app.shared.TemperatureFormatter
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import events.ActivityReloadEvent
import events.ModeEvent
import events.TabResetEvent
import injection.FragmentComponentImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.location.LocationTracker
import migration.ScopedStorageMigrationJob
import mobi.cylerix.commonandroid.widget.InterceptTouchEventFrameLayout
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.MainFragmentViewModel
import app.ui.fragments.OnboardingDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.EasyPermissions
import prefs.PreferenceFlags
import ee.ActivityResultListener
import app.callbacks2.ActionDialogClickListener
import screens.LocationPermissionFragment
import sections.SectionFragment
import app.photo.filters.AppSettings
import social.SocialDisabledFragment
import app.ui.SocialLoginDialog
import events.LoginRequiredEvent
import tracking.Tracker
import trackingcore.ErrorReporter
import views.ViewFinder
import java.util.Locale

/**
 * Fragment containing the main contents of the activity.
 */
class MainFragment :
    Fragment(),
    ActivityResultListener,
    GeneratedComponentManager<Any?> {

    /**
     * Created once by initComponentManager from the base context and reused after that; getContext
     * returns this wrapper in place of the base context.
     */
    private var contextWrapper: ContextWrapper? = null
    /**
     * Read once, when the wrapper is made; when true, getContext keeps returning the wrapper even
     * after the base context has gone.
     */
    private var componentInjected = false

    /**
     * Returns null only when the base context is null and the flag is false, as after detach with
     * the fix enabled; otherwise it makes sure the wrapper exists and returns it.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !componentInjected) {
            return null
        }
        initComponentManager()
        return contextWrapper
    }

    /**
     * Idempotent: only the first call, while the wrapper is still null, creates it and reads the
     * flag, so the repeated calls from getContext and both onAttach overloads do nothing more.
     */
    fun initComponentManager() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(
                super.getContext(),
                this
            )
            componentInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(
                super.getContext()
            )
        }
    }

    /**
     * View models scoped to this fragment are built through Hilt's fragment factory, which wraps
     * the default one; the two view models below use the activity's factory instead.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(
            this,
            super.defaultViewModelProviderFactory
        )
    private var injected = false

    /**
     * The body runs only once, since both onAttach overloads call it. It must run before
     * onCreateView, which reads the lateinit remoteConfig and would throw if it were unset.
     */
    fun injectDependencies() {
        if (!injected) {
            injected = true
            // Casts the generated component through MainFragmentInjector to FragmentComponentImpl
            // to reach its singleton providers; a component of another type throws
            // ClassCastException.
            val singletonComponent =
                ((generatedComponent() as MainFragmentInjector) as FragmentComponentImpl).singletonComponent
            settings = singletonComponent.settingsProvider.get() as AppSettings
            remoteConfig = singletonComponent.remoteConfigProvider.get() as RemoteConfig
            val locationTracker = singletonComponent.locationTrackerProvider.get() as LocationTracker
        }
    }

    /**
     * A second attach must come from the same activity as the existing wrapper; otherwise
     * checkState throws IllegalStateException before any injection happens.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = contextWrapper
        Preconditions.checkState(
            wrapper == null || FragmentComponentManager.findActivity(
                wrapper
            ) === activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initComponentManager()
        injectDependencies()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponentManager()
        injectDependencies()
    }

    private val lock = Any()

    @Volatile
    private var componentManager: FragmentComponentManager? = null

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once it is set, and
     * the second check under the lock keeps two racing threads from each creating a manager.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Scoped to the activity's store, so other fragments of the same activity share this instance
     * and it outlives this fragment; it is created on the first value access in onCreateView.
     */
    private val dataViewModel: Lazy<DataViewModel> = ViewModelLazy(
        DataViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory },
        { requireActivity().defaultViewModelCreationExtras })

    /**
     * Also activity-scoped, so currentPage and previousPage survive when this fragment is
     * recreated.
     */
    val mainViewModel: MainFragmentViewModel by ViewModelLazy(
        MainFragmentViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory },
        { requireActivity().defaultViewModelCreationExtras })

    /**
     * While true, ModeEvent and TabResetEvent leave the page unchanged, though a sticky ModeEvent
     * is still removed.
     */
    var eventsSuppressed: Boolean = false

    private lateinit var settings: AppSettings

    private lateinit var remoteConfig: RemoteConfig

    /**
     * Assigned in onCreateView; selectPage checks isInitialized, so a call made before the view
     * exists only records the page.
     */
    private lateinit var navigation: TemperatureFormatter

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Built first because it reads remoteConfig, and it is needed before any page is shown
        // below.
        navigation = TemperatureFormatter(
            childFragmentManager, remoteConfig
        )

        // Required containers for the page fragments. If the layout lacks one, a
        // NullPointerException names its resource, so the selectPage transactions never target a
        // missing id.
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        ViewBindings.findChildViewById<InterceptTouchEventFrameLayout>(view, R.id.content)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(
                R.id.content
            ))
        ViewBindings.findChildViewById<InterceptTouchEventFrameLayout>(view, R.id.mainContent)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(
                R.id.mainContent
            ))
        ViewBindings.findChildViewById<InterceptTouchEventFrameLayout>(view, R.id.socialToolbar)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(
                R.id.socialToolbar
            ))
        val root = view as FrameLayout

        // Observed with viewLifecycleOwner, so the observer is dropped when the view is destroyed
        // and added again on each onCreateView; every new value is passed to the lambda.
        val onDataChanged = DispatchingLambda(this, 22)
        dataViewModel.value.preferenceLiveData.isRecording.observe(
            viewLifecycleOwner, Observer { onDataChanged.invoke(it) })

        val context =
            root.context

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)!!

        val onboardingKey = getString(R.string.key_on_boarding_done)
        // Example: on a first run neither flag is set, so the dialog shows and no page is selected
        // yet. Its request code matches the case in onFragmentResult, which records completion and
        // shows the page. If either flag is set, the page is shown directly.
        val onboardingFlagSet = PreferenceFlags.isSet(context, sharedPreferences, onboardingKey)

        if (!sharedPreferences.getBoolean(
                "on_boarding_top_user_benefits_dialog_done",
                false
            ) && !onboardingFlagSet
        ) {
            val dialog = OnboardingDialogFragment()
            val arguments = Bundle()
            arguments.putInt("request_code", 2131363149)
            dialog.arguments = arguments
            dialog.show(
                parentFragmentManager,
                OnboardingDialogFragment::class.java.name
            )

        } else {
            // True only when restoring, since onSaveInstanceState always stores true. It is passed
            // as smooth, so selectPage skips rebuilding when the restored page equals the view
            // model's current one.
            val ignoreOnRepeat = savedInstanceState != null
                    && savedInstanceState.getBoolean("ignoreOnRepeat", false)
            // Falls back to the view model's current page when there is no saved state or no saved
            // key.
            showPageForUser(
                savedInstanceState?.getInt(
                    "pageToSelect", mainViewModel.currentPage
                ) ?: mainViewModel.currentPage,

                context, ignoreOnRepeat

            )
        }

        return root
    }

    /**
     * Sticky, so a ModeEvent posted before this subscriber is registered still arrives; removing
     * it on receipt stops it from being delivered again. The mode's ordinal is used as the page
     * index.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: ModeEvent) {
        val eventBus = EventBus.getDefault()
        eventBus.removeStickyEvent(
            event
        )
        if (!eventsSuppressed) {
            selectPage(
                event.mode.ordinal,
                event.smooth
            )
        }
    }

    /** An action that needs a signed-in social user (the feed's log-in row, the signed-out explore button) opens the sign-in wall. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginRequiredEvent) {
        // Skipped when detached or after state is saved, since showing a dialog then would make
        // its commit throw.
        if (isAdded && !isStateSaved) {
            SocialLoginDialog.newInstance().show(parentFragmentManager, SocialLoginDialog::class.java.name)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TabResetEvent) {
        // Passes smooth as true, so it does nothing when page 0 is already current.
        if (!eventsSuppressed) {
            selectPage(0, true)
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {

        when (requestCode) {
            // Records onboarding as done whatever the result code, then rebuilds the current page
            // with smooth false so the early return in selectPage cannot skip it.
            2131363149 -> {
                val context = getContext()
                val sharedPreferences = context?.let {
                    PreferenceManager.getDefaultSharedPreferences(it)
                }
                sharedPreferences?.edit()?.putBoolean(
                    "on_boarding_top_user_benefits_dialog_done",
                    true
                )?.apply()

                showPageForUser(
                    mainViewModel.currentPage, requireContext(), false
                )
            }

            1547 -> {
                val user = data?.getParcelable<SocialUser>("user")
                // A missing user or any other result closes the task, so the app cannot be used
                // without signing in.
                if (resultCode == Activity.RESULT_OK && user != null) {
                    val id = user.id
                    // Hands the signed-in user's id to the tracker as its custom user id.
                    try {
                        // Runs only when the tracker is set up. The id is saved with commit, which
                        // writes before returning, and is copied into the live session if there is
                        // one.
                        if (Tracker.isInitialized()) {
                            val core = Tracker.instance
                            val editor = core.preferences().edit()
                            editor.putString("custom_user_id", id)
                            editor.commit()
                            val session = core.session
                            if (session != null) {
                                session.customUserId = id
                            }
                        }
                    } catch (e: Throwable) {
                        // A tracker failure is only reported, so the reload event and page change
                        // below still run.
                        ErrorReporter.report(e)
                    }
                    // Posted with the signed-in user before the page is shown.
                    EventBus.getDefault().post(
                        ActivityReloadEvent(
                            user
                        )
                    )
                    showPageForUser(
                        mainViewModel.currentPage, requireContext(), false
                    )
                } else {
                    activity?.finishAndRemoveTask()
                }
            }

            else -> {
                // Unrecognized request codes are forwarded to every added child fragment that
                // implements ActivityResultListener, under each of its result names (the camera
                // screen's onResult, the text editor's onPickerResult). A page switch that is still
                // pending (the photo details' close opens page 2 first) is done before, so its page gets it.
                if (!childFragmentManager.isStateSaved) childFragmentManager.executePendingTransactions()
                val iterator = childFragmentManager.fragments.iterator()
                while (iterator.hasNext()) {
                    val fragment = iterator.next()
                    if (fragment.isAdded && fragment is ActivityResultListener) {
                        fragment.onDialogResult(
                            requestCode, resultCode, data
                        )
                    }
                }
            }
        }

    }

    /**
     * ignoreOnRepeat is always true here, so only a restored onCreateView passes smooth as true;
     * the current page is saved for it to select again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("ignoreOnRepeat", true)
        outState.putInt("pageToSelect", mainViewModel.currentPage)
        super.onSaveInstanceState(outState)
    }

    public override fun onStart() {
        super.onStart()
        // Registered only while the fragment is started; onStop unregisters before calling super.
        ViewFinder.register(
            this
        )
    }

    public override fun onStop() {
        ViewFinder.unregister(this)
        super.onStop()
    }

    /**
     * Inflaters obtained by this fragment are cloned with a Hilt context wrapper, so views
     * inflated through them see the fragment's component context.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(
                layoutInflater, this
            )
        )
    }

    /**
     * Gate for all page display: when the "social" Firebase app has no current user, it forces
     * portrait, shows the sign-in dialog when a commit is allowed, and returns without selecting a
     * page.
     */
    fun showPageForUser(page: Int, context: Context, smooth: Boolean) {
        if (FirebaseAuth.getInstance(
                FirebaseApp.getInstance(
                    "social"
                )
            ).currentUser == null) {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            if (isAdded && !isStateSaved) {
                SocialLoginDialog.newInstance().show(
                    parentFragmentManager,
                    SocialLoginDialog::class.java.name
                )
            }
            return
        }

        // Runs before the migration job and the account check, so the page appears whatever they
        // do.
        selectPage(page, smooth)

        // Runs the scoped storage migration job in the background.
        @Suppress("UNCHECKED_CAST")
        GlobalScope.launch(
            kotlinx.coroutines.Dispatchers.IO,
            block = ScopedStorageMigrationJob(context, null) as suspend CoroutineScope.() -> Unit
        )

        Apptentive.engage("engage_note")

        // Read again here; the gate above has already returned if it was null.
        val currentUser = FirebaseAuth.getInstance(
            FirebaseApp.getInstance("social")
        ).currentUser

        currentUser?.let {

            var hasFacebookProvider = false
            var hasThisProvider = false
            // && binds tighter than ||, so a firebase entry counts only with a verified email,
            // while email-password and Google entries count outright. Example: Facebook plus an
            // unverified firebase entry gives hasFacebookProvider true and hasThisProvider false,
            // so the dialog below shows; Facebook plus Google shows nothing.
            it.providerData.iterator().forEach { userInfo ->
                if (userInfo.providerId == FacebookAuthProvider.PROVIDER_ID) {
                    hasFacebookProvider = true
                }

                if (userInfo.providerId == "firebase" && userInfo.isEmailVerified
                    || userInfo.providerId == EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD
                    || userInfo.providerId == GoogleAuthProvider.PROVIDER_ID
                ) {
                    hasThisProvider = true
                }
            }

            val shouldDeleteUserOnFacebook = hasFacebookProvider && hasThisProvider.not()

            if (shouldDeleteUserOnFacebook) {
                // No dialog appears when getContext returns null. The negative button has no
                // listener, so it only dismisses.
                getContext()?.let {

                    val builder = AlertDialog.Builder(it)
                    builder.setTitle(android.R.string.dialog_alert_title)
                    builder.setMessage(R.string.facebook_delete_account_message)
                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                    builder.setPositiveButton(R.string.button_ok,
                        ActionDialogClickListener(
                            this,
                            13
                        )
                    ).setNegativeButton(R.string.negative_button, null).show()
                }
            }
        }
    }


    /**
     * A smooth request for the page already current returns at once. Otherwise the page is
     * recorded before the commit checks, so when the fragment is detached, its state is saved or
     * the navigator is unset, a later showPageForUser with currentPage still shows it. Example:
     * with currentPage 1, selectPage(2, true) sets previousPage to 1 and currentPage to 2; calling
     * selectPage(2, true) again returns.
     */
    fun selectPage(page: Int, smooth: Boolean) {

        if (smooth && mainViewModel.currentPage == page) return

        mainViewModel.previousPage = mainViewModel.currentPage
        mainViewModel.currentPage = page
        if (!isAdded || isStateSaved || !::navigation.isInitialized) {
            return
        }

        when (page) {

            0 -> {

                // Counts as missing only when both fine and coarse are denied; either grant goes
                // to the camera.
                val noLocationPermission = !EasyPermissions.hasPermissions(
                    requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
                ) && !EasyPermissions.hasPermissions(
                    requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
                )

                if (noLocationPermission) {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

                    val fragmentManager = navigation.fragmentManager()
                    // Each transaction is skipped when the child manager's state is saved, because
                    // commit would throw then.
                    if (!fragmentManager.isStateSaved) {
                        val transaction = fragmentManager.beginTransaction()
                        // One commit hides the top bar, swaps in the permission screen and hides
                        // visible content. Each setCustomAnimations call applies to the operations
                        // added after it, so every operation gets its own animation.
                        val topBar = fragmentManager.findFragmentById(R.id.socialToolbar)
                        if (topBar != null) {
                            transaction.setCustomAnimations(0, R.anim.bar_slide_out, R.anim.bar_slide_in, 0)
                            transaction.hide(topBar)
                        }
                        transaction.setCustomAnimations(R.anim.page_enter, R.anim.page_exit, R.anim.page_pop_enter, R.anim.page_pop_exit)
                        transaction.replace(
                            R.id.mainContent,
                            LocationPermissionFragment(),
                            LocationPermissionFragment::class.java.name
                        )
                        val content = fragmentManager.findFragmentById(R.id.content)
                        if (content != null && content.isVisible) {
                            transaction.setCustomAnimations(0, R.anim.page_fade_out, R.anim.page_fade_in, 0)
                            transaction.hide(content)
                        }
                        transaction.commit()
                    }

                } else {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)

                    // Compared after uppercasing with Locale.ROOT, so "camera2" selects
                    // NATARIO1_CAMERA2. Any other value falls back to the stored engine, and !!
                    // throws if settings return null.
                    val suffix = remoteConfig
                        .getString("camera_engine")
                        .uppercase(Locale.ROOT)

                    val sortMode = when (suffix) {
                        "CAMERA1" -> AppCompatMode.NATARIO1_CAMERA1
                        "CAMERA2" -> AppCompatMode.NATARIO1_CAMERA2
                        "ANDROIDX" -> AppCompatMode.ANDROIDX
                        else -> settings.getCameraEngine()!!
                    }

                    navigation.showCamera(sortMode)
                }
            }

            1 -> {
                // Replaces all three containers in one commit: the top bar, the editor in
                // mainContent and the camera in content, each with its own animation pair.
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)

                val fragmentManager = navigation.fragmentManager()
                if (!fragmentManager.isStateSaved) {
                    val transaction = fragmentManager.beginTransaction()
                    transaction.setCustomAnimations(R.anim.bar_slide_in, R.anim.bar_slide_out, R.anim.bar_slide_in, R.anim.bar_slide_out)
                    transaction.replace(R.id.socialToolbar, TopBarFragment(), TopBarFragment::class.java.name)
                    transaction.setCustomAnimations(R.anim.page_enter, R.anim.page_exit, R.anim.page_pop_enter, R.anim.page_pop_exit)
                    transaction.replace(R.id.mainContent, EditorFragment(), EditorFragment::class.java.name)
                    transaction.setCustomAnimations(R.anim.page_fade_in, R.anim.page_fade_out, R.anim.page_fade_in, R.anim.page_fade_out)
                    transaction.replace(R.id.content, CameraFragment3(), CameraFragment3::class.java.name)
                    transaction.commit()
                }
            }

            2 -> {
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

                // The remote flag picks the social home or the disabled screen; the tag is the
                // class name of the chosen instance.
                val socialEnabled = remoteConfig.getBoolean("social_network_enabled")
                val fragmentManager = navigation.fragmentManager()
                if (!fragmentManager.isStateSaved) {
                    val transaction = fragmentManager.beginTransaction()
                    val topBar = fragmentManager.findFragmentById(R.id.socialToolbar)
                    if (topBar != null) {
                        transaction.setCustomAnimations(0, R.anim.bar_slide_out, R.anim.bar_slide_in, 0)
                        transaction.hide(topBar)
                    }
                    transaction.setCustomAnimations(R.anim.page_enter, R.anim.page_exit, R.anim.page_pop_enter, R.anim.page_pop_exit)
                    val section: SectionFragment = if (socialEnabled) {
                        HomeFragment2()
                    } else {
                        SocialDisabledFragment()
                    }
                    transaction.replace(R.id.mainContent, section, section.javaClass.name)
                    val content = fragmentManager.findFragmentById(R.id.content)
                    if (content != null && content.isVisible) {
                        transaction.setCustomAnimations(0, R.anim.page_fade_out, R.anim.page_fade_in, 0)
                        transaction.hide(content)
                    }
                    transaction.commit()
                }
            }
        }
    }

    /**
     * A SecurityException is printed and swallowed, so the page change still goes on.
     */
    fun setScreenOrientation(orientation: Int) {
        try {
            activity?.requestedOrientation = orientation
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    companion object
}
