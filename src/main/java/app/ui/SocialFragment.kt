/*
 * Shows the social screen: a login layout when the Firebase app named "social" has no signed-in
 * user, otherwise a tab layout that only a superUser sees. The view is bound into a
 * CallbackRegistry that the reload and reset event handlers read to switch between the two
 * layouts. The fragment registers with ViewFinder in onStart and unregisters in onStop.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.tabs.TabLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import app.binding.CallbackRegistry
import app.events.ActivityListResetEvent
import app.events.ActivityReloadEvent
import app.hilt.fragment.ActionHandler
import app.premium.SocialBadgeController
import app.util.ViewFinder
import whitelist.ClickListenerWrapper
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.greenrobot.eventbus.Subscribe

class SocialFragment : BaseFragment() {
    /**
     * Null before onCreateView and after onDestroyView; the event handlers use ?. on it, so they
     * do nothing then.
     */
    var binding: CallbackRegistry? = null
    /**
     * A single listener instance lets the reset handler remove the same object that was added.
     */
    val tabListener = TabSelectionListener()
    /**
     * Must be set before onViewCreated reads it, or the lateinit access throws.
     */
    lateinit var userManagerRepository: SocialBadgeController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131558599, container, false)
        // The id of the first required child that is missing ends up in the exception
        var missingId = 2131362451
        val childView = ViewBindings.findChildViewById<View>(view, 2131362451)
        if (childView != null) {
            // missingId moves ahead before each lookup, in the order first child, loginLayout,
            // tab_layout.
            missingId = R.id.loginLayout
            val loginView = ViewBindings.findChildViewById<View>(view, R.id.loginLayout)
            if (loginView != null) {
                val loginBinding = CallbackRegistry.bind(loginView)
                missingId = R.id.tab_layout
                val tabLayout = ViewBindings.findChildViewById<TabLayout>(view, R.id.tab_layout)
                if (tabLayout != null) {
                    val root = view as ConstraintLayout
                    // Keeps the root, the first child, the login layout's own binding and the tab
                    // layout together; the event handlers read the tab layout back as
                    // contentLayout.
                    binding = CallbackRegistry(root, childView, loginBinding, tabLayout, 7)
                    return root
                }
            }
        }
        // Reached when any of the three children is absent.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wires the relogin button each time the view is created.
        view.findViewById<View>(R.id.relogin_button).setOnClickListener(ClickListenerWrapper(ActionHandler(10)))

        // FirebaseApp.getInstance throws IllegalStateException if no app named "social" was
        // initialized.
        if (FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser != null) {
            // Visibility 8 is View.GONE and 0 is View.VISIBLE.
            view.findViewById<View>(R.id.loginLayout)?.visibility = 8
            // A null userState or user counts as not a superUser, so the tabs are hidden.
            val socialUser = userManagerRepository.userState?.value as SocialUser?
            if (socialUser?.superUser == true) {
                view.findViewById<TabLayout?>(R.id.tab_layout)?.let {
                    it.addOnTabSelectedListener(tabListener)
                }
            } else {
                view.findViewById<TabLayout>(R.id.tab_layout)?.visibility = 8
            }
        } else {
            view.findViewById<View?>(R.id.tab_layout)?.visibility = 8
            view.findViewById<View>(R.id.loginLayout)?.visibility = 0
        }
    }

    @Subscribe
    fun onEvent(event: ActivityReloadEvent) {
        // The login layout is hidden for every user, and only a superUser gets the tabs shown and
        // the listener attached.
        if (event.user.superUser) {
            (binding?.contentLayout as TabLayout?)?.visibility = 0
            (binding?.contentLayout as TabLayout?)?.addOnTabSelectedListener(tabListener)
        } else {
            (binding?.contentLayout as TabLayout?)?.visibility = 8
        }
        ((binding?.inner as CallbackRegistry?)?.contentLayout as ConstraintLayout?)?.visibility = 8
    }

    /**
     * Undoes the reload handler: hides the tabs, detaches the listener and shows the login layout
     * again.
     */
    @Subscribe
    fun onEvent(event: ActivityListResetEvent) {
        (binding?.contentLayout as TabLayout?)?.visibility = 8
        (binding?.contentLayout as TabLayout?)?.removeOnTabSelectedListener(tabListener)
        ((binding?.inner as CallbackRegistry?)?.contentLayout as ConstraintLayout?)?.visibility = 0
    }

    override fun onStart() {
        super.onStart()
        ViewFinder.register(this)
    }

    override fun onStop() {
        // Unregisters before super.onStop, mirroring onStart, which registers after super.onStart.
        ViewFinder.unregister(this)
        super.onStop()
    }

    companion object {
    }
}
