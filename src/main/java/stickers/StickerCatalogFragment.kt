/*
 * Shows one page of stickers as a grid and reports taps as EventBus events. Dependencies are
 * injected by hand in onAttach through a lazily created component, and both getContext and the
 * layout inflater are wrapped in HiltContextWrapper. The lifecycle order matters: onAttach injects
 * settings, session and weatherIconRepository, and onCreateView builds the binding. onViewCreated
 * then sets up the grid and the shared view pool, and onActivityCreated reads the page data from
 * the arguments and attaches the StickerAdapter. onDestroyView detaches the adapter and pool and
 * clears the shared pool.
 */
package stickers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cache.Analytics
import app.intro.StickerPageData
import dagger.hilt.android.flags.FragmentGetContextFix
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import app.di.ApplicationComponent
import app.dispatch.PresenterHolder
import org.greenrobot.eventbus.EventBus
import helpers.ViewModelFactoryHelper
import dagger.hilt.internal.GeneratedComponentManager
import app.sticker.AssetImageItemData
import app.sticker.RawImageItemData
import app.sticker.TextViewItemData
import app.sticker.UnicodeEmojiItemData
import app.dispatch2.ComponentManager
import app.dispatch2.HiltContextWrapper
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import dagger.hilt.internal.Preconditions
import app.shared.TemperatureFormatter
import androidx.viewbinding.ViewBindings

class StickerCatalogFragment : Fragment(), GeneratedComponentManager<Any> {
    companion object {
        const val KEY_DATA = "data"
        const val KEY_ITEM_SIZE = "item_size"
    }

    /**
     * Holds the inflated root and its RecyclerView as content; it is null before onCreateView and
     * after onDestroyView, so every use is null-guarded.
     */
    private var binding: TemperatureFormatter? = null
    /**
     * Scoped to the host activity's ViewModelStore, so pages in the same activity share one
     * DataViewModel.
     */
    private val viewModel: ViewModelLazy<DataViewModel> = ViewModelLazy(
        DataViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory },
        { requireActivity().defaultViewModelCreationExtras }
    )
    /**
     * Set in onActivityCreated; calling postItemClickEvent before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataProvider: PresenterHolder
    /**
     * These three are set by inject during onAttach, and onActivityCreated passes them to the
     * adapter.
     */
    private lateinit var settings: AppSettings
    private lateinit var weatherIconRepository: WeatherIconRepository
    private lateinit var session: Session

    private var contextWrapper: HiltContextWrapper? = null
    private var contextWrapperEnabled = false
    private var injected = false

    @Volatile private var componentManager: ComponentManager? = null
    private val componentLock = Any()
    /**
     * Item width in dp; onViewCreated overrides it with the item_size argument.
     */
    private var itemSize = 88

    /**
     * Builds the wrapper only once, and super.getContext() must be non-null here or the !! throws.
     */
    private fun initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = HiltContextWrapper(super.getContext()!!, this)
            contextWrapperEnabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * The injected flag turns repeat calls into no-ops, so both onAttach overloads can call this
     * without resolving the providers twice.
     */
    private fun inject() {
        if (!injected) {
            injected = true
            val component = (generatedComponent() as StickerCatalogFragmentInjector) as ApplicationComponent
            val module = component.appComponent
            settings = module.settingsProvider.get() as AppSettings
            session = module.sessionProvider.get() as Session
            weatherIconRepository = module.weatherIconRepositoryProvider.get() as WeatherIconRepository
        }
    }

    /**
     * Emoji items get a new attribute map that describes a 256x256 ImageView with the emoji as its
     * text; the other three types post their own attribute maps unchanged. Items of any other
     * class post nothing.
     */
    fun postItemClickEvent(position: Int) {
        val item = dataProvider.getItem(position)
        when (item) {
            is UnicodeEmojiItemData -> {
                EventBus.getDefault().post(ItemClickEvent(mapOf(
                    Pair("type", "ImageView"),
                    Pair("text", item.unicode.value),
                    Pair("width", "256"),
                    Pair("height", "256")
                )))
            }
            is AssetImageItemData -> {
                EventBus.getDefault().post(ItemClickEvent(item.attributeMap))
            }
            is RawImageItemData -> {
                EventBus.getDefault().post(ItemClickEvent(item.attributeMap))
            }
            is TextViewItemData -> {
                EventBus.getDefault().post(ItemClickEvent(item.attributes))
            }
        }
    }

    override fun getContext(): Context? {
        // Returns null only when the fragment is detached and contextWrapperEnabled is false;
        // otherwise it returns the wrapper, which is built on first use.
        if (super.getContext() == null && !contextWrapperEnabled) return null
        initContextWrapper()
        return contextWrapper
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactoryHelper.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The result is cast to a non-null StickerPageData, so missing arguments or a missing data
        // entry make the cast throw.
        val pageData = arguments?.getSerializable(KEY_DATA) as StickerPageData
        dataProvider = PresenterHolder(pageData)
        
        val ctx = requireContext()
        val dataViewModel = viewModel.value
        val adapter = StickerAdapter(ctx, dataProvider, this, settings, dataViewModel, weatherIconRepository, session)
        // If the view no longer exists, binding is null and the new adapter is discarded.
        binding?.let { (it.content as RecyclerView).setAdapter(adapter) }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = contextWrapper
        // A fragment instance may not be reattached to a different activity: an existing wrapper
        // must resolve to this same activity.
        Preconditions.checkState(
            contextWrapper == null || ComponentManager.findActivity(contextWrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initContextWrapper()
        inject()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContextWrapper()
        inject()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_sticker_catalog, container, false)
        val root = view as FrameLayout
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
            ?: throw NullPointerException("Missing required view with ID: ${view.getResources().getResourceName(R.id.recyclerView)}")
        binding = TemperatureFormatter(root, false, recyclerView, 14)
        return root
    }

    override fun onDestroyView() {
        // The pool and adapter are detached first, then the shared pool is cleared for every page,
        // and binding is dropped so the views are not held after the view is destroyed.
        binding?.let { (it.content as RecyclerView).setRecycledViewPool(null) }
        binding?.let { (it.content as RecyclerView).setAdapter(null) }
        Analytics.recycledViewPool?.clear()
        binding = null
        super.onDestroyView()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // Views inflated through this inflater get the Hilt context wrapper as their context.
        return inflater.cloneInContext(HiltContextWrapper(inflater, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments keep the current itemSize, and a missing key falls back to 88 dp.
        arguments?.let { itemSize = it.getInt(KEY_ITEM_SIZE, 88) }
        val ctx = requireContext()
        
        // For example, 88 dp at density 2.625 is 231 px, and 1080 / 231 ≈ 4.67 gives
        // 4 columns. An item wider than the screen gives 0 columns, which GridLayoutManager
        // rejects.
        val itemWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemSize.toFloat(), ctx.resources.displayMetrics)
        // This is a float division; toInt below drops the fraction.
        val columns = resources.displayMetrics.widthPixels / itemWidthPx
        
        val layoutManager = GridLayoutManager(ctx, columns.toInt())
        // Child views return to the recycled pool when the RecyclerView is detached, so other
        // pages can reuse them.
        layoutManager.recycleChildrenOnDetach = true
        
        // One recycled view pool shared by all sticker pages
        binding?.let {
            val recyclerView = it.content as RecyclerView
            // Created lazily by whichever page sets up its view first and kept in
            // Analytics.recycledViewPool.
            if (Analytics.recycledViewPool == null) {
                Analytics.recycledViewPool = RecyclerView.RecycledViewPool()
            }
            recyclerView.setRecycledViewPool(Analytics.recycledViewPool!!)
        }
        binding?.let { (it.content as RecyclerView).setLayoutManager(layoutManager) }
        // Declares that item changes do not change the RecyclerView's own size.
        binding?.let { (it.content as RecyclerView).setHasFixedSize(true) }
    }

    /**
     * Uses double-checked locking: the volatile field lets the unlocked check see a published
     * manager, and the lock ensures only one ComponentManager is created.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }
}
