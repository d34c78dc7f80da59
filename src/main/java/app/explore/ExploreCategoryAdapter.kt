/*
 * Shows one row per category of a snapshot document, in the order of its categories list, each
 * with a horizontal strip of Glide-loaded previews taken from the posts map under that category's
 * id. The document is converted once, when the adapter is built, so showing later changes needs a
 * new adapter. Every bind rebuilds a row's strip and click listeners from scratch.
 */
package app.explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Analytics
import com.bumptech.glide.Glide
import com.google.firebase.firestore.DocumentSnapshot
import events.CategoryClickEvent
import events.PostPickerArgs
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.CategoryPost
import mobi.cylerix.photoweather.features.social.model.CategorySnapshot
import mobi.cylerix.photoweather.features.social.model.SocialPost
import org.greenrobot.eventbus.EventBus

/**
 * The categories of an explore snapshot (a ws_snapshots document), each with its post previews. A tap on a category
 * posts CategoryClickEvent; a tap on a preview reads the whole post and posts PostPickerArgs.
 */
class ExploreCategoryAdapter(snapshot: DocumentSnapshot) : RecyclerView.Adapter<ExploreCategoryAdapter.CategoryViewHolder>() {
    /**
     * Firestore's toObject gives null for a document that does not exist; then a
     * default-constructed CategorySnapshot is used instead of failing.
     */
    private val categorySnapshot = snapshot.toObject(CategorySnapshot::class.java) ?: CategorySnapshot()

    override fun getItemCount() = categorySnapshot.categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.explore_category_item, parent, false)
    )

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categorySnapshot.categories[position]
        holder.title.text = category.type
        holder.subtitle.text = category.name
        holder.itemView.setOnClickListener { EventBus.getDefault().post(CategoryClickEvent(category)) }
        // Recycled holders still hold the previews of their last row, so those are cleared before
        // this row's are added.
        holder.posts.removeAllViews()
        // 96 dp in pixels, e.g. 288 at density 3.0, which makes the end margin below 24 px.
        val size = (96 * holder.itemView.resources.displayMetrics.density).toInt()
        // A category with no posts entry gets an empty strip rather than an error.
        for (post in categorySnapshot.posts[category.id].orEmpty()) {
            val preview = ImageView(holder.itemView.context)
            preview.layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 12 }
            preview.scaleType = ImageView.ScaleType.CENTER_CROP
            preview.setBackgroundColor(0xFFB0BEC5.toInt())
            preview.setOnClickListener { openPost(post) }
            Glide.with(preview).load(post.imageUrl).into(preview)
            holder.posts.addView(preview)
        }
    }

    private fun openPost(post: CategoryPost) {
        // Posts only on a successful read whose document converts to SocialPost; a failed read or
        // a missing post posts nothing.
        Analytics.posts().document(post.id).get().addOnSuccessListener { document ->
            document.toObject(SocialPost::class.java)?.let { EventBus.getDefault().post(PostPickerArgs(it, -1)) }
        }
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val subtitle: TextView = view.findViewById(android.R.id.text2)
        val posts: LinearLayout = view.findViewById(R.id.categoryPosts)
    }
}
