/*
 * Shows a social user's profile header: avatar, premium state, bio, post and follow counts,
 * badges, a follow or own-profile button and the profile tabs. onCreateView takes the user from
 * saved state or arguments and passes it to bindUser, which fills or hides every view;
 * updateBadges fills the badge strip. EventBus events, received only between onStart and onStop,
 * replace, reset or refresh currentUser and bind again. Which profile content to show is announced
 * by posting SocialProfileArgs. The binding lives from onCreateView to onDestroyView, so every
 * view access goes through binding?.
 */
package app.ui

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import databinding.CommentInputBinding
import events.ActivityListResetEvent
import events.ActivityReloadEvent
import events.PreferenceChangedEvent
import events.ProfileUpdatedEvent
import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.callbacks2.SocialActionDispatcher
import app.intro.DispatchingLambda
import app.premium.BadgesManager
import app.premium.BadgesUpdatedEvent
import app.premium.BillingManager
import app.premium.SocialBadgeController
import app.shared.TemperatureFormatter
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.di.AppComponent
import app.social.feed.BaseFragment
import app.ui.adapter.NavigationAdapter
import app.workspace.TabSelectionListener
import androidx.appcompat.app.AlertDialog
import javax.inject.Inject
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.BadgesGroup
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.features.social.model.UserBadge
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import org.greenrobot.eventbus.ThreadMode
import remoteconfig.RemoteConfig
import com.google.android.material.tabs.TabLayout
import whitelist.ClickListenerWrapper

class ActivityHost : BaseFragment() {
    companion object {
        /**
         * Both keys are used with the saved-state Bundle; USER_ARGUMENT is also the key read from
         * the fragment arguments.
         */
        internal const val CURRENT_TAB_KEY = "currentTab"
        internal const val USER_ARGUMENT = "user"
    }

    /**
     * All five dependencies are lateinit and assigned in inject() from component providers with
     * casts; reading one before inject has run throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var analyticsCenter: Marker

    @Inject
    lateinit var badgesRepository: BadgesManager

    @Inject
    lateinit var billingRepository: BillingManager

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var userManagerRepository: SocialBadgeController

    override fun inject(component: AppComponent) {
        analyticsCenter = component.markerProvider.get() as Marker
        badgesRepository = component.badgesManagerProvider.get() as BadgesManager
        billingRepository = component.billingManagerProvider.get() as BillingManager
        remoteConfig = component.remoteConfigProvider.get() as RemoteConfig
        userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so event handlers that arrive without
     * a view change no views.
     */
    private var binding: CommentInputBinding? = null
    /**
     * The profile being shown, which may differ from the signed-in user
     * (userManagerRepository.currentUser?.user); null means the empty profile layout from
     * bindUser(null).
     */
    var currentUser: SocialUser? = null

    /**
     * Built lazily by ViewModelLazy from three producers that supply the store, the factory and
     * the creation extras.
     */
    val viewModel: DataViewModel by ViewModelLazy(
        DataViewModel::class,
        { FragmentViewModelSource(this, 0)() as ViewModelStore },
        { FragmentViewModelSource(this, 2)() as ViewModelProvider.Factory },
        { FragmentViewModelSource(this, 1)() as CreationExtras }
    )

    /**
     * Assigned in onCreateView before anything else there; navigation only exposes it.
     */
    lateinit var tabAdapter: TemperatureFormatter
    val navigation get() = tabAdapter

    /**
     * Added to the tabs in onCreateView on one's own profile and again when ActivityReloadEvent
     * fills an empty profile.
     */
    private val tabSelectedListener = TabSelectionListener(this, 1)

    /**
     * If no installed app handles the VIEW intent, startActivity throws ActivityNotFoundException;
     * the error is logged and a long toast is shown using the application context instead of
     * failing.
     */
    fun openLink(context: Context, url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(context.applicationContext, R.string.tutorial_close, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Hides the badge strip for a private profile that is not the signed-in user's; otherwise it
     * keeps at most ten badges, newest award first, and binds them to a new adapter.
     */
    private fun updateBadges(user: SocialUser) {
        val currentUser: SocialUser? = this.userManagerRepository.currentUser?.user
        // With nobody signed in, currentUser?.id is null, so every private profile hides its
        // badges here.
        if (user.id != currentUser?.id && user.`private`) {
            binding?.badgesGroup?.visibility = View.GONE
            return
        }

        user.adjustEventBadges()

        val sortedBadges = run badgeFilter@{
            val badges = user.badges.values
            // Newest award first.
            val newestFirst = badges.sortedByDescending { it.lastAwardTime() }

            val filtered = mutableListOf<UserBadge>()

            for (badge in newestFirst) {
                val group: BadgesGroup? = badgesRepository.findBadgesGroup(badge.id)
                // Groups not shown in full only keep the first badge the user owns
                if (group == null || group.showAllInUserProfile || run {
                        val ids = group.badgesIds.orEmpty()
                        val id = ids.find { user.badges.keys.contains(it) }
                        badge.id == id
                    }) {
                    filtered.add(badge)
                }
            }
            filtered
        }

        // Example: fourteen badges survive the filter; only the ten newest are shown. Zero badges
        // hides the whole group.
        val firstTen = sortedBadges.take(10)
        if (firstTen.isNotEmpty()) {
            binding?.badgesGroup?.visibility = View.VISIBLE

            val isCurrentUser = user.id == currentUser?.id
            // Only one's own profile gets the extra badges button; other profiles have it hidden
            // so a stale listener from an earlier bind is not visible.
            if (isCurrentUser) {
                binding?.badgesMore?.visibility = View.VISIBLE
                binding?.badgesMore?.setOnClickListener(
                    ClickListenerWrapper(
                        SocialActionHandler(
                            this@ActivityHost,
                            user,
                            2
                        )
                    )
                )
            } else {
                binding?.badgesMore?.visibility = View.GONE
            }

            // A new adapter replaces the old one on every call; updating is true only on one's own
            // profile.
            val adapter = NavigationAdapter(badgesRepository, firstTen).apply {
                this.host = SocialActionHandler(this@ActivityHost, user, 3)
                this.updating = isCurrentUser
            }
            binding?.recyclerView?.setAdapter(adapter)

        } else {
            binding?.badgesGroup?.visibility = View.GONE
        }
    }

    /**
     * Every branch sets the visibility of the views it owns, because the same views are rebound
     * whenever an event delivers a new or updated user.
     */
    fun bindUser(user: SocialUser?) {
        if (user != null) {
            binding?.headerGroup?.visibility = View.VISIBLE
            binding?.actionsGroup?.visibility = View.VISIBLE
            viewModel.feedTitle.value = user.displayName

            // This account gets neither premium styling nor follow actions
            val isReservedAccount: Boolean =
                user.id == "z7HOPtom6DWfqdK3s4RK82dI8C22"
            val currentUser: SocialUser? =
                userManagerRepository.currentUser?.user

            // Announces the shown user with the signed-in user's superUser flag, false when nobody
            // is signed in.
            EventBus.getDefault()
                .post(
                    UserFollowState(
                        user,
                        currentUser?.superUser ?: false
                    )
                )

            val isCurrentUser = user.id == currentUser?.id

            // Active premium means the expiration time in milliseconds is still in the future;
            // e.g. a timestamp of 0 fails, and the user falls through to the checks below.
            if (user.isPremium && user.premiumExpirationTimestamp > System.currentTimeMillis() && !isReservedAccount) {
                binding?.avatar?.setBackgroundResource(R.drawable.zn_empty)
                binding?.premiumIcon?.visibility = View.VISIBLE
                binding?.premiumButton?.visibility = View.VISIBLE
                binding?.premiumButton?.setText(R.string.instructions_button_skip)
                // Clears any listener left by the third branch from an earlier bind, since these
                // views are reused across binds.
                binding?.premiumButton?.setOnClickListener(null)
            } else if (isCurrentUser && billingRepository.isBillingSupported()) {
                binding?.avatar?.setBackgroundResource(R.drawable.zn_empty)
                binding?.premiumIcon?.visibility = View.VISIBLE
                binding?.premiumButton?.visibility = View.VISIBLE
                binding?.premiumButton?.setText(R.string.instructions_button_skip)
                binding?.premiumButton?.setOnClickListener(null)
            } else {
                binding?.avatar?.background = null
                binding?.premiumIcon?.visibility = View.GONE
                if (isCurrentUser && !isReservedAccount) {
                    binding?.premiumButton?.visibility = View.VISIBLE
                    binding?.premiumButton?.setText(R.string.instructions_button_add_location)
                    binding?.premiumButton?.setOnClickListener(
                        ClickListenerWrapper(
                            DispatchingLambda(
                                this,
                                4
                            )
                        )
                    )
                } else {
                    binding?.premiumButton?.visibility = View.GONE
                }
            }

            // A blank or null photo URL loads a fixed drawable; otherwise the URL is loaded with a
            // placeholder and cropped to a circle. requireContext throws if the fragment is not
            // attached.
            binding?.avatar?.let {
                val photoUrl = user.photoUrl
                if (photoUrl.isNullOrBlank()) {
                    com.bumptech.glide.Glide.with(this@ActivityHost.requireContext())
                        .load(R.drawable.ic_account_monetization_on_24)
                        .into(it)
                } else {
                    com.bumptech.glide.Glide.with(this@ActivityHost.requireContext())
                        .load(user.photoUrl)
                        .placeholder(R.drawable.zn_cloud)
                        .circleCrop()
                        .into(it)
                }
            }

            // Private profiles never show a bio, even when one is set.
            if (user.`private` || user.bio.isNullOrBlank()) {
                binding?.bio?.visibility = View.GONE
            } else {
                binding?.bio?.visibility = View.VISIBLE
                binding?.bio?.text = user.bio
            }

            // Counts come from the user object itself: posts from postsCount, followers and
            // following from the sizes of the id lists.
            binding?.postsCount?.text = user.postsCount.toString()
            binding?.tabs?.visibility = if (isCurrentUser) View.VISIBLE else View.GONE

            // The count and its label share one listener so tapping either opens the same list.
            val followersAction = ClickListenerWrapper(SocialActionHandler(this, user, 0))
            binding?.followersCount?.apply {
                text = user.followersIds.size.toString()
                setOnClickListener(followersAction)
            }
            binding?.followersLabel?.setOnClickListener(followersAction)

            val followingAction = ClickListenerWrapper(SocialActionHandler(this, user, 1))
            binding?.followingCount?.apply {
                text = user.followingIds.size.toString()
                setOnClickListener(followingAction)
            }
            binding?.followingLabel?.setOnClickListener(followingAction)

            updateBadges(user)

            // For another user's profile, a reserved or private account hides the whole actions
            // group; a signed-in viewer sees follow state, and a viewer who is not signed in sees
            // no button.
            if (user.id != currentUser?.id) {
                if (isReservedAccount || user.`private`) {
                    binding?.actionsGroup?.visibility = View.GONE
                } else if (currentUser != null) {
                    binding?.followButton?.visibility = View.VISIBLE
                    // The follow state is read from the signed-in user's followingIds, so it is
                    // only as fresh as that cached object.
                    if (currentUser.followingIds.contains(user.id)) {
                        binding?.followButton?.setBackgroundResource(R.drawable.panel)
                        binding?.followButton?.setText(R.string.push_permission_title)
                        binding?.followButton?.setOnClickListener(
                            ClickListenerWrapper(
                                FollowActionHandler(
                                    currentUser,
                                    user,
                                    this,
                                    0
                                )
                            )
                        )
                    } else {
                        binding?.followButton?.setBackgroundResource(R.drawable.notification_icon_background)
                        binding?.followButton?.setText(R.string.bookmark_confirmation_title)
                        binding?.followButton?.setOnClickListener(
                            ClickListenerWrapper(
                                FollowActionHandler(
                                    currentUser,
                                    user,
                                    this,
                                    1
                                )
                            )
                        )
                    }
                } else {
                    binding?.followButton?.visibility = View.GONE
                }
            } else {
                // On one's own profile the third child of the tab layout's first child is shown;
                // bindUser(null) hides the same view.
                val groupView =
                    (binding?.tabs?.getChildAt(0) as? ViewGroup)?.getChildAt(2)
                groupView?.visibility = View.VISIBLE
                binding?.followButton?.visibility = View.VISIBLE
                binding?.followButton?.setBackgroundResource(R.drawable.notification_icon_background)
                binding?.followButton?.setText(R.string.delete_button)
                binding?.followButton?.setOnClickListener(
                    ClickListenerWrapper(
                        FollowActionHandler(
                            this,
                            user,
                            currentUser
                        )
                    )
                )
            }
        } else {
            // The empty profile keeps only the tabs visible and sets the same placeholder title
            // that onDestroy sets.
            viewModel.feedTitle.value = getString(R.string.text_editor_back_changes)
            binding?.headerGroup?.visibility = View.GONE
            binding?.premiumButton?.visibility = View.GONE
            binding?.actionsGroup?.visibility = View.GONE
            binding?.badgesGroup?.visibility = View.GONE
            binding?.tabs?.visibility = View.VISIBLE

            val groupView =
                (binding?.tabs?.getChildAt(0) as? ViewGroup)?.getChildAt(2)
            groupView?.visibility = View.GONE
        }
    }

    /**
     * Builds a dialog whose positive button depends on whether the package is installed;
     * getPackageInfo throws NameNotFoundException for a missing package, which picks the listener
     * built with 2.
     */
    fun promptOpenApp(messageRes: Int, packageName: String) {
        context?.let { ctx ->
            AlertDialog.Builder(ctx).apply {
                setMessage(messageRes)
                setNegativeButton(android.R.string.cancel, null)
                try {
                    if (ctx.packageManager.getPackageInfo(packageName, 0) != null) {
                        setPositiveButton(
                            R.string.welcome_setup_summary,
                            AppLaunchClickListener(ctx, packageName, this@ActivityHost)
                        )
                    } else {
                        setPositiveButton(
                            R.string.video_cancel,
                            AppLaunchClickListener(this@ActivityHost, ctx, packageName, 1)
                        )
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    setPositiveButton(
                        R.string.video_cancel,
                        AppLaunchClickListener(this@ActivityHost, ctx, packageName, 2)
                    )
                } catch (e: Exception) {
                    // Any other failure is logged and the return leaves the whole method, so no
                    // dialog is shown.
                    e.printStackTrace()
                    return
                }
            }.show()
        }
    }

    /**
     * Modes 1 and 2 log a click event to the analytics instance registered as "firebase"; any
     * other mode logs nothing but still opens the list. The cast throws if analyticsCenter is not
     * an AnalyticsRegistry.
     */
    fun showFollowList(mode: Int, userId: String) {
        val eventName = when (mode) {
            1 -> "social_profile_followers_click"
            2 -> "social_profile_following_click"
            else -> null
        }

        if (eventName != null) {
            (this.analyticsCenter as AnalyticsRegistry)
                .getAnalytics("firebase")
                ?.accept(null, eventName)
        }

        FollowListFragment.Companion.newInstance(mode, userId)
            .apply {
                dataSource = SocialActionDispatcher(1, this, this@ActivityHost)
            }
            .apply {
                // Showing a dialog fragment after state is saved throws IllegalStateException, so
                // the list is silently skipped when the host is detached or already saved.
                if (this@ActivityHost.isAdded && !this@ActivityHost.isStateSaved) {
                    show(
                        this@ActivityHost.parentFragmentManager,
                        FollowListFragment::class.java.name
                    )
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        tabAdapter = TemperatureFormatter(
            parentFragmentManager, remoteConfig
        )

        val root = inflater.inflate(
            R.layout.paid_button, container, false
        )

        binding = CommentInputBinding.bind(root)

        // Saved state wins over arguments so that a user delivered later by an event survives
        // recreation.
        currentUser = if (savedInstanceState != null) {
            savedInstanceState.getParcelable(USER_ARGUMENT)
        } else {
            arguments?.getParcelable(USER_ARGUMENT)
        }

        bindUser(currentUser)

        binding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(root.context, LinearLayoutManager.HORIZONTAL, false)
        }

        // Tab handling only applies to the signed-in user's own profile
        if (currentUser?.id == userManagerRepository.currentUser?.user?.id) {
            // The initial tab is selected before the listener is added, so this programmatic
            // selection does not reach tabSelectedListener. Both ids being null also counts as
            // one's own profile here.
            when (viewModel.initProfileTab.ordinal) {
                0 -> binding?.tabs?.getTabAt(0)?.select()
                1 -> binding?.tabs?.getTabAt(1)?.select()
                2 -> binding?.tabs?.getTabAt(2)?.select()
                else -> throw NoWhenBranchMatchedException()
            }

            binding?.tabs?.apply {
                addOnTabSelectedListener(tabSelectedListener)
            }

            // -1 when there is no saved tab; a saved position of 0, 1 or 2 reposts the matching
            // tab (gallery, calendar, posts), and anything else posts nothing.
            val savedTab = savedInstanceState?.getInt(CURRENT_TAB_KEY, -1) ?: -1
            val profileArgs = when (savedTab) {
                0 -> SocialProfileArgs(currentUser, ProfileTab.GALLERY)
                1 -> SocialProfileArgs(currentUser, ProfileTab.CALENDAR)
                2 -> SocialProfileArgs(currentUser, ProfileTab.POSTS)
                else -> null
            }

            profileArgs?.let {
                EventBus.getDefault().post(it)
            }
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The first content under the header: the chosen tab on one's own profile, the user's posts on another's. The
        // home screen (HomeFragment2) puts a tab's content in the header's container, as it does for the tabs.
        if (savedInstanceState == null) {
            val isCurrentUser = currentUser?.id == userManagerRepository.currentUser?.user?.id
            // Only on a first creation; after recreation onCreateView has already reposted the
            // saved tab.
            EventBus.getDefault().post(SocialProfileArgs(currentUser, if (isCurrentUser) viewModel.initProfileTab else ProfileTab.POSTS))
        }
    }

    override fun onDestroy() {
        // Resets the shared title so the screen that hosted this profile does not keep showing the
        // user's name.
        viewModel.feedTitle.value = getString(R.string.text_editor_back_changes)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Dropped here so the fragment does not hold views after they are destroyed; the fragment
        // itself can outlive them.
        binding = null
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: ActivityReloadEvent) {
        // Only fills an empty profile; an event arriving while a user is shown is ignored.
        if (currentUser == null) {
            currentUser = event.user
            bindUser(currentUser)
            binding?.tabs?.let {
                it.addOnTabSelectedListener(tabSelectedListener)
            }
        }
    }

    @Subscribe
    fun onEvent(event: ActivityListResetEvent) {
        // Matches on id, so a null shown user and a null event user also count as a match; the
        // profile is emptied and the first tab selected.
        if (currentUser?.id == event.user?.id) {
            currentUser = null
            bindUser(null)
            binding?.tabs?.let {
                it.getTabAt(0)?.let { tab: TabLayout.Tab -> tab.select() }
            }
        }
    }

    @Subscribe
    fun onEvent(event: ProfileUpdatedEvent) {
        // Only the user with the same id replaces the shown one; updates for other users are
        // ignored.
        if (currentUser?.id == event.user.id) {
            currentUser = event.user
            bindUser(currentUser)
        }
    }

    @Subscribe
    fun onEvent(event: PreferenceChangedEvent) {
        // Rebinds only when the shown profile is the signed-in user's own.
        if (currentUser?.id == userManagerRepository.currentUser?.user?.id) {
            bindUser(currentUser)
        }
    }

    /**
     * Delivered on the main thread because it rebinds the badge views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BadgesUpdatedEvent) {
        currentUser?.let { updateBadges(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(USER_ARGUMENT, currentUser)
        // Stores the selected tab, or 0 without a view; onCreateView reads it back through
        // CURRENT_TAB_KEY.
        outState.putInt(CURRENT_TAB_KEY, binding?.tabs?.selectedTabPosition ?: 0)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Events are received only while started; anything posted while stopped is not delivered
        // to this fragment.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }
}
