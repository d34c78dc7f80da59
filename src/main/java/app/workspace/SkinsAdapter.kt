/*
 * Turns the shared list of set headers and skins into grid rows. Headers span the whole staggered
 * grid and show their set id. Skins show premium and seen badges and a cover image read from app
 * assets, with the cover file name taken from skinsRepository at bind time. A skin without details
 * gets neither a cover nor click handling. The items list is read by position here and by the
 * scroll listener, so any change to it needs a matching adapter notification.
 */
package app.workspace

import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.photos.adapter.WatermarkClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import mobi.cylerix.photoweather.R
import skins.SkinsRepository

class SkinsAdapter(
    val items: ArrayList<CatalogItem>,
    val skinsRepository: SkinsRepository,
    val fragment: SkinCatalogFragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val VIEW_TYPE_SET = 0
        private val VIEW_TYPE_SKIN = 1
    }

    /**
     * The when has no else, so it compiles only while SkinItem and SkinSetItem are the only
     * CatalogItem subtypes; adding a subtype needs a branch here.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is SkinItem -> VIEW_TYPE_SKIN
            is SkinSetItem -> VIEW_TYPE_SET
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every view type other than VIEW_TYPE_SKIN, including unexpected values, inflates a header
     * row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder = when (viewType) {
            VIEW_TYPE_SKIN -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.skin_item, parent, false)
                SkinViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.skin_set_item, parent, false)
                SkinSetHeaderViewHolder(view)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SkinSetHeaderViewHolder -> {
                val layoutParams = holder.itemView.layoutParams
                if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                    // Headers take the full width of the grid
                    layoutParams.isFullSpan = true
                    holder.itemView.layoutParams = layoutParams
                }
                // Headers show the set id as their title text.
                holder.titleView.text = items[position].itemId()
            }

            is SkinViewHolder -> {
                // The cast holds because only SkinItem positions report VIEW_TYPE_SKIN and so
                // receive a SkinViewHolder.
                val item = items[position] as SkinItem
                holder.premiumBadge.visibility = if (item.premium) View.VISIBLE else View.GONE
                // Both badges are set on every bind because a recycled holder keeps the visibility
                // left by its earlier item.
                holder.badgeText.visibility = if (item.seen) View.VISIBLE else View.GONE

                val skinImageData = skinsRepository.getSkinDetails(item.id)
                // When no details are found, the cover and the click listener are cleared in
                // this bind.
                if (skinImageData != null) {
                    val context = holder.itemView.context
                    // 8 dp is converted to pixels and truncated, then used as the corner radius;
                    // at density 2.0 this gives 16 px.
                    val padding = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8F,
                        context.applicationContext.resources.displayMetrics
                    ).toInt()

                    val requestOptions = RequestOptions().format(DecodeFormat.PREFER_RGB_565).transform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(padding)
                        )
                    )
                    // Covers are decoded as RGB_565, center-cropped and then rounded, and they
                    // bypass both Glide caches, so each bind reads the asset again.
                    Glide.with(holder.itemView.context.applicationContext)
                        .load(Uri.parse("file:///android_asset/covers/${skinImageData.coverFileName}"))
                        .apply(requestOptions)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.coverImage)
                    holder.itemView.setOnClickListener(WatermarkClickListener(12, this, item))
                } else {
                    // Clearing stops an earlier request from filling a recycled view with another
                    // skin's cover.
                    Glide.with(holder.itemView.context.applicationContext).clear(holder.coverImage)
                    holder.itemView.setOnClickListener(null)
                }
            }
        }

    }


}
