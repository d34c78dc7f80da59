/*
 * Shows one post in a fullscreen dialog. The post key from the arguments selects both the post
 * elements listed by PostAdapter and the post whose title goes into the toolbar. onCreateView
 * builds the views, starts the element adapter and registers the title listener. onDestroyView
 * removes that listener and clears the binding, so handlers that arrive later return early. The
 * bottom bar follows the billing state, and catalog events set the trial button text.
 */
package app.whatsnew

import analytics.api.Marker
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.explore.SpacingItemDecoration
import app.premium.BillingManager
import app.retrofit.SnapshotParserBuilder
import app.shared.TemperatureFormatter
import bindings.CallbackRegistry
import com.google.android.material.appbar.AppBarLayout
import compat.ContextCompat
import core.DatabasePath
import core.ValueRegistration
import eventbus.EventBus
import eventbus.Subscribe
import events.CatalogFragment
import events.PreferenceChangedEvent
import java.time.Period
import menus.MenuBinding
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.whatsnewspostelements.PostElement
import org.greenrobot.eventbus.ThreadMode
import parsing.ClassParser
import products.ActionItem
import query.QueryDescriptor
import query.QueryOptions
import realtime.DatabaseReference
import refs.DatabaseRefs
import ui.RotationPickerBinding
import views.ViewFinder

class WhatsNewFragment : BaseDialogFragment() {

    /**
     * Null outside the view lifecycle; the event handlers read it with ?. and return when it is
     * gone.
     */
    var binding: CallbackRegistry? = null
    /**
     * Set from the "post_key" argument in onCreateView and reused in onDestroyView to rebuild the
     * same post reference.
     */
    lateinit var postKey: String
    lateinit var whatsNewPostListener: PostTitleListener
    lateinit var adapter: PostAdapter
    /**
     * Neither this nor analyticsCenter is assigned here. billingRepository must be set before
     * onCreateView reads it, and analyticsCenter before a mode-1 click reads it.
     */
    lateinit var billingRepository: BillingManager
    lateinit var analyticsCenter: Marker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.feature_fragment_whatsnew, container, false)

        // The app bar is only checked for presence. Each lookup throws, naming the missing view's
        // resource, if the layout lacks that view.
        ViewBindings.findChildViewById<AppBarLayout>(rootView, R.id.app_bar_layout)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.app_bar_layout))
        val layout: LinearLayout = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.bottomBar)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.bottomBar))
        val button: Button = ViewBindings.findChildViewById<Button>(rootView, R.id.flexibleCancelButton)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.flexibleCancelButton))
        val recyclerView: RecyclerView = ViewBindings.findChildViewById<RecyclerView>(rootView, R.id.whatsNewList)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.whatsNewList))
        val toolbar: Toolbar = ViewBindings.findChildViewById<Toolbar>(rootView, R.id.toolbar)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.toolbar))

        val whatsNewBinding: CallbackRegistry = CallbackRegistry(rootView as CoordinatorLayout, layout, button, recyclerView, toolbar)
        binding = whatsNewBinding

        // A missing "post_key" throws. With no arguments at all, postKey stays unset, and the
        // child lookup below throws instead.
        arguments?.let {
            val args: Bundle = it
            val key: String? = args.getString("post_key")
            if (key == null) {
                throw Exception()
            }
            postKey = key
        }

        whatsNewPostListener = PostTitleListener(whatsNewBinding)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        val root: DatabaseReference = DatabaseRefs.rootReference()
        // Elements are read from whats_new_post_elements/<postKey>, and the title from the child
        // with the same key under the posts reference.
        val postElementsRef: DatabaseReference = root.child("whats_new_post_elements").child(postKey)

        val parser: ClassParser = ClassParser(20, false)
        // Each snapshot child is parsed as a PostElement, the type that PostAdapter casts its
        // model to.
        parser.modelClass = PostElement::class.java
        val snapshots: SnapshotParserBuilder = SnapshotParserBuilder(postElementsRef, parser)
        val firebaseRecyclerOptions = RotationPickerBinding(snapshots, false, this, 29)
        val localAdapter = PostAdapter(firebaseRecyclerOptions)
        adapter = localAdapter
        localAdapter.startListening()
        recyclerView.adapter = adapter

        val navigationIcon: Drawable? = toolbar.navigationIcon
        if (navigationIcon != null) {
            // Mutating first gives this toolbar its own drawable state, so the tint does not
            // change other users of the same icon resource.
            val mutatedDrawable: Drawable? = navigationIcon.mutate()
            mutatedDrawable?.setTint(ContextCompat.getColor(requireContext(), R.color.material_font_color_onForeground))
        }

        toolbar.setNavigationOnClickListener(WhatsNewClickListener(this, 0))

        recyclerView.addItemDecoration(SpacingItemDecoration(requireContext()))

        val database: DatabaseReference = DatabaseRefs.postsReference()
        val postRef: DatabaseReference = database.child(postKey)

        // attach the title listener to the post's reference
        val title: TemperatureFormatter = TemperatureFormatter(24, postRef, whatsNewPostListener)
        // The event registration is built from this reference's own path, params and repo, so it
        // targets exactly this post, with the title listener wrapped inside.
        val path: DatabasePath = postRef.path as DatabasePath
        val params: QueryOptions = postRef.params as QueryOptions
        val spec: QueryDescriptor = QueryDescriptor(path, params)
        val repo: MenuBinding = postRef.repo as MenuBinding
        val eventListener: ValueRegistration = ValueRegistration(repo, title, spec)
        postRef.addEventRegistration(eventListener)

        button.setOnClickListener(WhatsNewClickListener(this, 1))

        // When isBillingSupported() is true, the bottom bar is hidden; otherwise product data is
        // requested and the bar is shown. The PreferenceChangedEvent handler repeats this rule.
        if (billingRepository.isBillingSupported()) {
            layout.visibility = View.GONE
        } else {
            billingRepository.fetchProductData2()
            layout.visibility = View.VISIBLE
        }

        return rootView
    }

    override fun onDestroyView() {
        val database: DatabaseReference = DatabaseRefs.postsReference()
        val postRef: DatabaseReference = database.child(postKey)
        // Rebuilds the posts/<postKey> reference used in onCreateView and removes the same title
        // listener instance from it, before the binding is cleared.
        postRef.removeEventListener(whatsNewPostListener)
        binding = null
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: PreferenceChangedEvent) {
        if (billingRepository.isBillingSupported()) {
            // Returns without any change once the view is gone and binding is null.
            val bottomBar: LinearLayout = binding?.bottomBar as LinearLayout? ?: return
            bottomBar.visibility = View.GONE
        } else {
            billingRepository.fetchProductData2()
            val bottomBar: LinearLayout = binding?.bottomBar as LinearLayout? ?: return
            bottomBar.visibility = View.VISIBLE
        }
    }

    /**
     * Runs on the main thread, and being sticky it also receives a catalog event that was posted
     * before this fragment subscribed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: CatalogFragment) {
        EventBus.getDefault().k(event)

        var trialDays: Int = 0
        // The text changes only when isBillingSupported() is false, a view exists and the catalog
        // has items. The first item with a trial decides the text.
        if (!billingRepository.isBillingSupported() && view != null) {
            if (event.items.isNotEmpty()) {
                val trialPhase: ActionItem? = event.items.firstOrNull { it.hasTrial() }
                if (trialPhase != null) {
                    // For example, a trial period of "P7D" gives Period.days 7, so the button
                    // reads "start free 7-day trial".
                    trialDays = Period.parse(trialPhase.trialPeriod("P7D")).days
                    val trialButton: Button = binding?.trialButton as Button? ?: return
                    trialButton.text = String.format("start free %s-day trial", trialDays)
                } else {
                    // When there are items but none offers a trial, the fixed
                    // discountless_flexible_trial string is used.
                    val trialButton: Button = binding?.trialButton as Button? ?: return
                    trialButton.text = getString(R.string.discountless_flexible_trial)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so the registration spans only the started state.
        ViewFinder.register(this)
    }

    override fun onStop() {
        super.onStop()
        ViewFinder.unregister(this)
    }

    companion object
}
