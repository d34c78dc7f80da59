/*
 * A fragment that shows journal categories in a three-column staggered grid and reloads them when
 * told to. onCreateView builds the binding by hand, and onActivityCreated attaches a layout
 * manager and a CategoryAdapter. onDestroyView tears both down, so binding and adapter are
 * non-null only between those calls. onStart and the @Subscribe handlers all reload through
 * loadData, which does nothing while the adapter is null. The lateinit fields are filled by
 * inject; reading one earlier throws UninitializedPropertyAccessException.
 */
package app.journal

import androidx.viewbinding.ViewBindings
import app.explore.CategoryAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.shared.FragmentPlacesBinding
import remoteconfig.RemoteConfig
import app.dispatch2.TypedDelegate
import app.intro.DispatchingLambda
import events.ActivityListResetEvent
import events.ActivityReloadEvent
import events.DataRefreshedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import analytics.api.Marker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.data.MediaRepository
import app.retrofit.AdapterClickListener
import app.premium.SocialBadgeController
import app.di.AppComponent
import app.social.feed.BaseFragment
import mobi.cylerix.photoweather.R
import views.ViewFinder

class PlacesFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; every use goes through a null check, so
     * calls outside the view's lifetime do nothing.
     */
    var binding: FragmentPlacesBinding? = null

    /**
     * Created in onActivityCreated and nulled in onDestroyView; loadData treats a non-null adapter
     * as the sign that the list exists and can be refreshed.
     */
    var adapter: CategoryAdapter? = null

    lateinit var repository: MediaRepository

    lateinit var remoteConfig: RemoteConfig

    lateinit var analyticsCenter: Marker

    lateinit var userManagerRepository: SocialBadgeController

    /**
     * Each provider result is cast to its field's type, so a provider bound to another type fails
     * here with ClassCastException rather than at first use.
     */
    override fun inject(component: AppComponent) {
        repository = app.di.ApplicationComponent.provideMediaRepository(component.applicationComponent)
        remoteConfig = component.remoteConfigProvider.get() as RemoteConfig
        analyticsCenter = component.markerProvider.get() as Marker
        userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
    }

    /**
     * refreshJournalAdapter is called only while an adapter exists, that is between
     * onActivityCreated and onDestroyView, and it receives the fragment itself rather than the
     * adapter.
     */
    fun loadData() {
        lifecycleScope.launch {
            adapter?.let { refreshJournalAdapter(this@PlacesFragment) }
        }
    }

    /** The loading views show while the journal's list is being (re)built. */
    fun showLoading(visible: Boolean) {
        // GONE rather than INVISIBLE, so hidden loading views take no space in the layout.
        val visibility = if (visible) View.VISIBLE else View.GONE
        (binding?.shimmerViewContainer as FrameLayout?)?.visibility = visibility
        (binding?.shimmerLayout as ProgressBar?)?.visibility = visibility
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(R.layout.fragment_places, viewGroup, false)
        // Tracks the view that is looked up, so the error names the missing one
        var id = R.id.recycler_view
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recycler_view)
        if (recyclerView != null) {
            id = R.id.shimmer_layout
            val shimmerLayout = ViewBindings.findChildViewById<ProgressBar>(view, R.id.shimmer_layout)
            if (shimmerLayout != null) {
                id = R.id.shimmer_view_container
                val shimmerViewContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.shimmer_view_container)
                if (shimmerViewContainer != null) {
                    // The layout's root must be a FrameLayout; any other root type throws
                    // ClassCastException here.
                    val frameLayout: FrameLayout = view as FrameLayout
                    binding = FragmentPlacesBinding(frameLayout, recyclerView, shimmerLayout, shimmerViewContainer, 4)
                    return frameLayout
                }
            }
        }
        // Example: if recycler_view is found but shimmer_layout is not, id was last set to
        // shimmer_layout, so the message names that view and shimmer_view_container is never
        // looked up.
        throw NullPointerException(
            "Missing required view with ID: " + view.getResources().getResourceName(id)
        )
    }

    public override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // Three columns stacked vertically; the layout manager is set on the list before the
        // adapter is attached.
        val layoutManager: StaggeredGridLayoutManager =
            StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        val placesFragmentBinding: FragmentPlacesBinding? = binding
        if (placesFragmentBinding != null) {
            (placesFragmentBinding.recyclerView as RecyclerView).setLayoutManager(layoutManager)
        }
        // requireContext throws if the fragment is not attached, and the adapter reaches the list
        // only if the binding exists.
        adapter =
            CategoryAdapter(
                requireContext(),
                this,
                DispatchingLambda(this, 12),
                TypedDelegate(this, 12),
                AdapterClickListener(this, 10)
            )
        val placesFragmentBinding2: FragmentPlacesBinding? = binding
        if (placesFragmentBinding2 != null) {
            (placesFragmentBinding2.recyclerView as RecyclerView).setAdapter(adapter)
        }
    }

    public override fun onDestroyView() {
        // Hiding the loading views and clearing the adapter come before binding and adapter are
        // nulled, since both steps read through those fields; afterwards loadData and showLoading
        // do nothing.
        val placesFragmentBinding: FragmentPlacesBinding? = binding
        if (placesFragmentBinding != null) {
            (placesFragmentBinding.shimmerViewContainer as FrameLayout).setVisibility(View.GONE)
        }
        val placesFragmentBinding2: FragmentPlacesBinding? = binding
        if (placesFragmentBinding2 != null) {
            (placesFragmentBinding2.shimmerLayout as ProgressBar).setVisibility(View.GONE)
        }
        val categoryAdapter: CategoryAdapter? = adapter
        if (categoryAdapter != null) {
            categoryAdapter.source = null
            categoryAdapter.settings = null
            categoryAdapter.locationManager = null
            categoryAdapter.geocoder = null
        }
        adapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Sticky, so a refresh posted before this subscriber registered is still delivered when it
     * registers.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: DataRefreshedEvent) {
        // The sticky event is consumed once it has been delivered
        EventBus.getDefault().removeStickyEvent(event)
        // On the main thread, fetchAndActivate is called first and loadData only after it returns.
        GlobalScope.launch(Dispatchers.Main) {
            remoteConfig.fetchAndActivate()
            loadData()
        }
    }

    /**
     * Reload and list-reset events trigger the same reload as a data refresh, without the config
     * fetch.
     */
    @Subscribe
    fun onEvent(event: ActivityReloadEvent) {
        loadData()
    }

    @Subscribe
    fun onEvent(event: ActivityListResetEvent) {
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so registration spans only the started
        // state.
        ViewFinder.register(this)
        // The journal is read again each time the screen starts (the data loads on the IO dispatcher).
        loadData()
    }

    override fun onStop() {
        ViewFinder.unregister(this)
        super.onStop()
    }

    companion object {
        fun newInstance() = PlacesFragment()
    }
}
