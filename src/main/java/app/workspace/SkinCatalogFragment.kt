/*
 * Shows the skin catalog as a two-column staggered grid with one tab per skin set. onViewCreated
 * flattens the catalog into a list of set headers, each followed by its skins. It adds a tab for
 * each header, tagged with that header's adapter position. It attaches a TabSelectionListener that
 * scrolls the grid to the chosen header, plus a scroll listener built from the same layout
 * manager, adapter, preferences and tab listener. The first visible position is saved to the
 * activity-scoped DataViewModel in onStop and restored when the view is next created.
 */
package app.workspace

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.premium.BillingManager
import app.binding.CallbackRegistry
import app.layout.LayoutChangeHandler
import app.ui.fragments.ClickHandler
import app.di.AppComponent
import app.social.feed.BaseFragment
import skins.SkinCatalogRepository
import skins.SkinsRepository
import app.hilt.fragment.ActionHandler
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel

@AndroidEntryPoint
class SkinCatalogFragment : BaseFragment() {

    @Inject
    internal lateinit var skinCatalogRepository: SkinCatalogRepository

    @Inject
    internal lateinit var skinsRepository: SkinsRepository

    @Inject
    internal lateinit var billingRepository: BillingManager

    var binding: CallbackRegistry? = null

    /**
     * Fills the three repositories from the component's providers and casts each result to its
     * field's type, so a provider of another type fails here with a ClassCastException.
     */
    override fun inject(component: AppComponent) {
        skinCatalogRepository = component.skinCatalogRepositoryProvider.get() as SkinCatalogRepository
        skinsRepository = component.skinsRepositoryProvider.get() as SkinsRepository
        billingRepository = component.billingManagerProvider.get() as BillingManager
    }

    private val dataViewModel: DataViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = CallbackRegistry.inflate(inflater)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With the social flag set, the toolbar is hidden, so no back icon or navigation handler
        // is set up.
        if (arguments?.getBoolean("social", false) == true) {
            binding?.toolbar?.visibility = View.GONE
        } else {
            val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back)
            if (drawable != null) {
                drawable.setTint(ContextCompat.getColor(requireContext(), R.color.textOverlaySemiLight70))
                binding?.toolbar?.navigationIcon = drawable
            }
            binding?.toolbar?.setNavigationOnClickListener(ClickHandler(this, 9))
        }

        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding?.recyclerView?.layoutManager = manager

        val catalogRepository = skinCatalogRepository
        val billingSupported = billingRepository.isBillingSupported()
        val catalog = catalogRepository.getCatalog(
            billingRepository.getActiveSubscriptions(),
            billingSupported
        )

        val sharedPreferences =
            view.context.getSharedPreferences("prefsOverlay", Context.MODE_PRIVATE)

        val items = arrayListOf<CatalogItem>()

        // The header's index is the set's position in the catalog, not its position in the adapter
        // list; the adapter position is recorded later as the tab tag.
        catalog.forEachIndexed { index, skinsSet ->
            items.add(
                SkinSetItem(
                    skinsSet.name.split('_')
                        .joinToString(
                            " ",
                            transform = { ActionHandler(9)(it) as CharSequence }
                        ), index
                )
            )
            skinsSet.skins.forEach {
                items.add(
                    SkinItem(
                        it.group,
                        it.id,
                        it.locked
                    )
                )
            }
        }

        items.forEachIndexed { index, item ->
            when (item) {
                is SkinSetItem -> {
                    binding?.tabLayout?.let {
                        // Each header at or before the saved position is selected as its tab is
                        // added, so the last of them stays selected. With headers at 0, 5 and 12
                        // and a saved position of 7, the tab for 5 ends up selected. The tab
                        // listener is not attached yet, so these selections cause no scroll.
                        val selected = dataViewModel.skinCatalogPosition >= index
                        val tab = it.newTab().also {
                            it.text = item.id
                            // TabSelectionListener reads this tag back as the position to scroll
                            // to.
                            it.tag = index
                        }
                        it.addTab(tab, selected)
                    }
                }

                is SkinItem -> {
                    // A skin is new until its id is stored in the group's seen set
                    val pref = sharedPreferences.getStringSet(item.setId, null)
                    item.seen = pref == null || !pref.contains(item.id)
                }
            }
        }

        val adapter = SkinsAdapter(items, skinsRepository, this)
        binding?.recyclerView?.adapter = adapter

        val tabSelectedListener = TabSelectionListener(manager, 0)
        binding?.tabLayout?.addOnTabSelectedListener(tabSelectedListener)

        // Falls back to the first tab when none is selected. Because the listener is now attached,
        // this also scrolls the grid to that tab's header. With an empty catalog there is no tab
        // 0, and nothing happens.
        if ((binding?.tabLayout?.selectedTabPosition ?: 0) < 0) {
            binding?.tabLayout?.getTabAt(0)?.let { binding?.tabLayout?.selectTab(it, true) }
        }

        binding?.recyclerView?.addOnScrollListener(
            TabSyncScrollListener(
                manager,
                adapter,
                this,
                sharedPreferences,
                tabSelectedListener
            )
        )

        // Restores whatever position the view model last held, after the adapter is in place so
        // the position exists in the list.
        manager.scrollToPositionWithOffset(dataViewModel.skinCatalogPosition, 0)

        binding?.tabLayout?.let { tabs ->
            tabs.viewTreeObserver?.addOnGlobalLayoutListener(LayoutChangeHandler(tabs, 1))
        }
    }

    override fun onStop() {
        // The array has one slot per span to match the two-column grid; each slot gets that span's
        // first visible position, and only the first is kept. If the layout manager is missing, 0
        // is saved.
        val indices = intArrayOf(0, 0)
        (binding?.recyclerView?.layoutManager as? StaggeredGridLayoutManager)?.findFirstVisibleItemPositions(indices)
        dataViewModel.skinCatalogPosition = indices[0]
        super.onStop()
    }

    override fun onDestroyView() {
        binding?.tabLayout?.clearOnTabSelectedListeners()
        // The binding is cleared after its tab listeners, so the view can be collected while the
        // fragment itself lives on.
        binding = null
        super.onDestroyView()
    }

    companion object
}
