/*
 * Shows a full-screen dialog with a toolbar, a list of posts read from Firebase Realtime Database
 * and a row holding an upgrade button. onCreateView finds the views, keeps them in binding, starts
 * the Firebase-backed adapter and wires DialogButtonListener for the close and upgrade actions.
 * The button row is hidden while billing is supported and shown otherwise; this check is repeated
 * on each PreferenceChangedEvent. A sticky catalog event sets the button label. Event handlers
 * reach the views only through binding, which exists between onCreateView and onDestroyView.
 */
package whatsnew.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.database.FirebaseDatabase

import app.premium.BillingManager

import java.time.Period

import javax.inject.Inject

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.model.WhatsNewItem

import app.shared.TemperatureFormatter
import app.shared.AppleSignInRequestBuilder

import remoteconfig.RemoteConfig
import analytics.api.Marker

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import events.PreferenceChangedEvent
import app.events.ListEvent as CatalogFragment
import billing.ActionItem

import androidx.viewbinding.ViewBindings
import views.ViewFinder

class WhatsNewDialogFragment: BaseDialogFragment() {
    companion object {
        fun newInstance() = WhatsNewDialogFragment().apply {
        }
    }

    /**
     * These fields must be injected before onCreateView and the event handlers run; reading a
     * lateinit field before then throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var analyticsCenter: Marker
    @Inject lateinit var billingRepository: BillingManager
    @Inject lateinit var remoteConfig: RemoteConfig

    lateinit var pagerAdapter: TemperatureFormatter

    lateinit var adapter: WhatsNewAdapter
    /**
     * Non-null only between onCreateView and onDestroyView; the handlers use safe calls, so they
     * do nothing while it is null.
     */
    var binding: AppleSignInRequestBuilder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(
            STYLE_NORMAL,
            android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen,
        )
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val dialog = super.onCreateDialog(bundle)

        dialog.window!!.attributes.windowAnimations = R.style.FadeDialogAnimation
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        pagerAdapter = TemperatureFormatter(parentFragmentManager, remoteConfig)

        val view = inflater.inflate(
            R.layout.whats_new_fragment,
            container,
            false,
        )
        // The app bar is only checked for presence. Like the other lookups, a missing ID throws
        // NullPointerException naming the resource.
        ViewBindings.findChildViewById<AppBarLayout>(view, R.id.appbar) ?: throw NullPointerException(
            "Missing required view with ID: ${view.resources.getResourceName(R.id.appbar)}"
        )
        // buttonLayout is btn_layout, the button row that is shown or hidden depending on billing
        // support.
        val buttonLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.btn_layout) ?: throw NullPointerException(
            "Missing required view with ID: ${view.resources.getResourceName(R.id.btn_layout)}"
        )
        val button = ViewBindings.findChildViewById<Button>(view, R.id.negative_button) ?: throw NullPointerException(
            "Missing required view with ID: ${view.resources.getResourceName(R.id.negative_button)}"
        )
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recycler_view) ?: throw NullPointerException(
            "Missing required view with ID: ${view.resources.getResourceName(R.id.recycler_view)}"
        )
        val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar) ?: throw NullPointerException(
            "Missing required view with ID: ${view.resources.getResourceName(R.id.toolbar)}"
        )
        // The layout's root must be a CoordinatorLayout, or this cast throws ClassCastException.
        val root = view as CoordinatorLayout
        binding = AppleSignInRequestBuilder(
            root,
            buttonLayout,
            button,
            recyclerView,
            toolbar,
        )

        // mutate gives this icon its own state, so the tint does not reach other uses of the same
        // drawable.
        toolbar.navigationIcon
            ?.mutate()
            ?.setTint(ContextCompat.getColor(requireContext(), R.color.textColorBright))

        // The third argument sets reverseLayout, which puts adapter position 0 at the bottom. The
        // same flag goes to ListDividerDecoration below, so its gaps fall between rows.
        LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true)
            .also { it.stackFromEnd = true }
            .also { layoutManager ->
                recyclerView.layoutManager = layoutManager
                recyclerView.setHasFixedSize(true)
                // The cutoff is fixed when the view is built: now plus 15 × 60 × 1000 = 900000 ms,
                // passed as a Double.
                val databaseReference = FirebaseDatabase.getInstance().reference

                // Posts up to 15 minutes ahead of the current time
                val query = databaseReference
                    .endAt((System.currentTimeMillis() + 15 * 60 * 1000).toDouble())

                // The also steps run in order, so adapter is assigned before startListening and
                // before it is attached to the list.
                FirebaseRecyclerOptions
                    .Builder<WhatsNewItem>()
                    .setQuery(query, WhatsNewItem::class.java)
                    .setLifecycleOwner(this)
                    .build()
                    .also { adapter = WhatsNewAdapter(it, this@WhatsNewDialogFragment) }
                    .also { adapter.startListening() }
                    .also { recyclerView.adapter = adapter }

                toolbar.setNavigationOnClickListener(
                    DialogButtonListener(
                        fragment = this,
                        action = ACTION_CLOSE,
                    )
                )

                // The decoration is added only when the divider drawable resolves; the drawable
                // itself is not passed on, since the decoration draws its own line.
                ContextCompat
                    .getDrawable(requireContext(), R.drawable.ic_list_divider)
                    ?.let {
                        ListDividerDecoration(requireContext(), layoutManager.reverseLayout)
                            .also { recyclerView.addItemDecoration(it) }
                    }
            }

        button.setOnClickListener(
            DialogButtonListener(
                fragment = this,
                action = ACTION_BUTTON_PRO,
            )
        )

        // Product data is requested only when the row is about to be shown.
        if (billingRepository.isBillingSupported) {
            buttonLayout.visibility = View.GONE
        } else {
            billingRepository.fetchProductData2()
            buttonLayout.visibility = View.VISIBLE
        }

        return root
    }

    override fun onDestroyView() {
        // Cleared before super, so later events find no binding and leave the destroyed views
        // alone.
        binding = null
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: PreferenceChangedEvent) {
        if (billingRepository.isBillingSupported) {
            binding?.buttonLayout?.visibility = View.GONE
        } else {
            billingRepository.fetchProductData2()
            binding?.buttonLayout?.visibility = View.VISIBLE
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: CatalogFragment) {
        // Removing the sticky copy first means the event is handled once and is not redelivered on
        // the next registration.
        EventBus.getDefault().removeStickyEvent(event)

        // Nothing changes when billing is supported, the view is gone or the item list is empty.
        if (!billingRepository.isBillingSupported && view != null) {
            if (event.items.isNotEmpty()) {
                event.items.filterIsInstance<ActionItem>()
                    .firstOrNull { it.trialPeriod != null }
                    ?.also {
                        // The trial is an ISO-8601 period, so "P3D" gives 3 days for
                        // button_pro_trial. When no ActionItem has a trial, the label becomes
                        // button_try.
                        Period
                            .parse(it.trialPeriod ?: "P7D")
                            .days
                            .also { binding?.button?.text = getString(R.string.button_pro_trial, it) }
                    }
                    ?: run { binding?.button?.text = getString(R.string.button_try) }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Registered only while the fragment is started; onStop unregisters before calling super.
        ViewFinder
            .register(this)
    }

    override fun onStop() {
        ViewFinder
            .unregister(this)

        super.onStop()
    }
}
