/*
 * Shows the journal's media as a three-column grid of image cells, loaded in a coroutine and
 * handed over as a fresh Adapter each time. The fragment listens on EventBus only between onStart
 * and onStop; each of the three events, and each start, runs reload, which swaps the adapter once
 * the load returns.
 */
package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.LoadAllMediaDetails
import app.data.MediaRepository
import app.di.AppComponent
import app.social.feed.BaseFragment
import com.bumptech.glide.Glide
import entities.PictureDetailsEntity
import events.ActivityListResetEvent
import events.ActivityReloadEvent
import events.DataRefreshedEvent
import kotlinx.coroutines.launch
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The profile's Gallery tab, beside the Calendar (PlacesFragment) and the posts: the journal's photos and videos, newest
 * first, in a grid. It reloads as the calendar does: on start and when the journal or the signed-in user changes.
 */
class GalleryFragment : BaseFragment() {

    lateinit var repository: MediaRepository

    var recyclerView: RecyclerView? = null

    override fun inject(component: AppComponent) {
        repository = app.di.ApplicationComponent.provideMediaRepository(component.applicationComponent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gallery, container, false)
        recyclerView = (view as RecyclerView).apply { layoutManager = GridLayoutManager(context, 3) }
        return view
    }

    override fun onDestroyView() {
        // Cleared so that a reload finishing after the view is destroyed sets no adapter on a dead
        // view.
        recyclerView = null
        super.onDestroyView()
    }

    fun reload() {
        lifecycleScope.launch {
            // reversed() flips the order LoadAllMediaDetails returns; an empty result still
            // installs an empty adapter.
            val items = LoadAllMediaDetails(repository)().reversed()
            recyclerView?.adapter = Adapter(items)
        }
    }

    @Subscribe(sticky = true)
    fun onEvent(event: DataRefreshedEvent) {
        // Removed on receipt so the next register in onStart doesn't hand over the same refresh
        // again.
        EventBus.getDefault().removeStickyEvent(event)
        reload()
    }

    @Subscribe
    fun onEvent(event: ActivityReloadEvent) = reload()

    @Subscribe
    fun onEvent(event: ActivityListResetEvent) = reload()

    override fun onStart() {
        super.onStart()
        // Registering delivers a pending sticky DataRefreshedEvent at once, so a start can reload
        // twice: once from that event and once from the line below.
        EventBus.getDefault().register(this)
        reload()
    }

    override fun onStop() {
        // Events posted while stopped are missed, apart from the sticky DataRefreshedEvent, which
        // waits for the next start; the reload in onStart covers the rest.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** One square cell per photo or video (its first frame), loaded from its path. */
    class Adapter(val items: List<PictureDetailsEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView as ImageView
            Glide.with(image.context.applicationContext).load(items[position].path).centerCrop().into(image)
        }
    }
}
