/*
 * Fragment that inflates a search list layout, binds it, and gives its recycler view a
 * SearchListLayoutManager built from the binding. It takes DataViewModel from the host activity's
 * scope through three ActivityProviderFunction producers. It listens on the event bus for
 * SearchEvent only between onStart and onStop.
 */
package app.social.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.events.EventBusHelper
import app.events.Subscribe
import app.shared.MultiCallback
import app.shared.TemperatureFormatter
import app.tasks.ViewModelLazy
import app.ui.SearchEvent
import javax.inject.Inject
import mobi.cylerix.photoweather.features.social.search.SearchListLayoutManager
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import remoteconfig.RemoteConfig

class SearchListFragment : BaseSearchListFragment() {
    /**
     * Types 0, 2 and 1 supply the activity's store, factory and creation extras, in that order, so
     * the view model is the activity's instance and is shared with it rather than owned by this
     * fragment.
     */
    private val dataViewModel: DataViewModel by ViewModelLazy(
        DataViewModel::class,
        ActivityProviderFunction(this, 0),
        ActivityProviderFunction(this, 2),
        ActivityProviderFunction(this, 1)
    )

    @Inject
    lateinit var remoteConfig: RemoteConfig

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val formatter = TemperatureFormatter(parentFragmentManager, remoteConfig)
        val rootView = inflater.inflate(2131558618, container, false)
        val binding = MultiCallback.bind(rootView)
        // Fails fast when the fragment is not attached to a context.
        requireContext()
        val layoutManager = SearchListLayoutManager(binding)
        binding.recyclerView.layoutManager = layoutManager
        return rootView
    }

    @Subscribe
    fun onEvent(event: SearchEvent) {
        throw NullPointerException()
    }

    override fun onStart() {
        super.onStart()
        EventBusHelper.register(this)
    }

    override fun onStop() {
        // Unregistering before super.onStop mirrors registering after super.onStart, so events are
        // delivered only while the fragment is started.
        EventBusHelper.unregister(this)
        super.onStop()
    }

    companion object
}
