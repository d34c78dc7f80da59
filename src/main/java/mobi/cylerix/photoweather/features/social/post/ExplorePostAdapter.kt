/*
 * Shows posts as image tiles in a grid, each tile's height following the post's stored
 * width:height ratio. onCreateViewHolder works out one column width from the parent RecyclerView
 * and hands it to each holder, and bindPost uses that width to size the image before loading it. A
 * rebind that carries payloads takes the post straight from the first payload. Tile clicks and
 * loading-state changes leave the adapter as posted events.
 */
package mobi.cylerix.photoweather.features.social.post

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.shared.core.events.LoadingStateEvent
import app.shared.core.events.OpenPostEvent
import app.shared.core.features.social.paging.SnapshotItem
import app.shared.core.utils.ViewClickListener
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.paging.WeathershotPagingAdapter
import mobi.cylerix.weathershotapp.R
import w.b.a.c
import java.util.concurrent.TimeUnit

/**
 * Adapter for the social explore page that uses paging.
 */
class ExplorePostAdapter
protected constructor() : WeathershotPagingAdapter(null) {

    /**
     * Creates the view holder for posts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PostViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.holder_social_post_small,
                parent, false
            ),
            run {
                // Column width is the measured parent width minus spacing, divided by the span
                // count, so 1080 px over 3 spans gives 360f. Any layout manager other than a
                // staggered grid counts as one column. The width is taken once at holder creation.
                val metrics = parent.measuredWidth
                val gridSpacingPx = 0f
                val gridColumnCount = ((parent as RecyclerView).layoutManager as? StaggeredGridLayoutManager)?.spanCount ?: 1
                (metrics - gridSpacingPx) / gridColumnCount
            }
        )
    }

    /**
     * Binds placeholder items. Placeholders are not bound.
     */
    override fun bindPlaceholder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        placeholder: SnapshotItem
    ) {

    }

    /**
     * Binds items after they are downloaded.
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, value: Any) {
        val viewHolder = holder as PostViewHolder
        val post = value as SocialPost

        bindPost(viewHolder, position, post)
    }

    /**
     * Binds items to display differences between previous state and current state.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {

        val viewHolder = holder as PostViewHolder

        // Empty payloads mean a full bind through the base class. Otherwise only payloads[0] is
        // used, and it must be a SocialPost or the cast throws.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads)
        } else {
            val post = payloads[0] as SocialPost
            bindPost(viewHolder, position, post)
        }
    }

    /**
     * Forwards loading state changes of the underlying data source.
     */
    override fun onLoadStateChanged(state: n.i.a.d.g.a_2) {
        // Send status information via EventBus
        if (state === n.i.a.d.g.a_2.LOADED) {
            val pivotSnapshot = l(0) as SnapshotItem?

            if (pivotSnapshot != null) {
                val pivotTime = pivotSnapshot.getNumber("timestamp")

                if (pivotTime != null) {
                    val timestamp = pivotTime.toLong()
                    val period = System.currentTimeMillis() - timestamp
                    val dateRange = TimeUnit.DAYS.toMillis(1)

                }
            }
        }
        // The event is posted for every state, whether or not it is LOADED.
        c.b().f(LoadingStateEvent(state))
    }

    private fun bindPost(
        holder: PostViewHolder,
        position: Int,
        post: SocialPost
    ) {
        // scale the image height to the item width using the "width:height" ratio
        val ratioString = post.imageDimensionRatio

        if (ratioString != null) {
            val split =
                ratioString.split(':')

            // A ratio of "4:3" with itemWidth 360 gives 360 / 4 * 3 = 270 px. A string with no ':'
            // leaves the height unchanged, and non-numeric parts throw NumberFormatException.
            if (split.size >= 2) {

                val ratioWidth = split[0].toFloat()
                val ratioHeight = split[1].toFloat()
                val ratio = holder.itemWidth / ratioWidth
                val newHeight = ratio * ratioHeight
                val layoutParams = holder.image.layoutParams
                layoutParams.height = newHeight.toInt()
                // Assigning layoutParams back to the view requests a new layout, so the new height
                // takes effect.
                holder.image.layoutParams = layoutParams
            }
        }

        val context = holder.itemView.context
        n.e.a.c.h(context.applicationContext).u(post.imageUrl)
            .v(null)
            .Y(n.e.a.o.v.e.c.b())
            .j(null as Drawable?)
            .O(holder.image)
        // position is captured when the tile is bound and sent with the post in OpenPostEvent.
        holder.image.setOnClickListener(ViewClickListener {
            c.b().f(OpenPostEvent(post, position))
        })
    }

    // itemWidth is fixed when the holder is created and is reused for every post later bound to
    // it.
    class PostViewHolder(itemView: View, val itemWidth: Float) : RecyclerView.ViewHolder(itemView) {

        // "image" is the post image

        val image: ImageView

        init {
            image = itemView.findViewById(R.id.post_image) as ImageView
        }
    }

}
