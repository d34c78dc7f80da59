/*
 * Feeds a RecyclerView a fixed list of image Uris, inflating one row per holder and loading each
 * Uri into it with Glide. Each holder gets its click listener once, at inflation, and recycled
 * rows have their Glide load cleared.
 */
package app.binding

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.SocialActionDispatcher
import com.bumptech.glide.Glide
import listeners.ActionClickListener
import mobi.cylerix.photoweather.R

class PhotoAdapter(private val context: Context, private val filesList: List<Uri>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: SocialActionDispatcher? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_layout_rv, parent, false)
        val myHolder = ImageHolder(view)
        myHolder.imageView.setOnClickListener(ActionClickListener(this, 27))
        return myHolder
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ImageHolder
        // A holder is reused for different positions, so its tag is rewritten on every bind to the
        // position it now shows.
        holder.imageView.tag = position
        Glide.with(context.applicationContext).load(filesList[position]).into(holder.imageView)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val holder = holder as ImageHolder
        super.onViewRecycled(holder)
        val glide = Glide.with(context.applicationContext)
        // Clearing cancels any pending load and releases the image, so a reused row does not keep
        // showing the previous photo.
        glide.clear(holder.imageView)
    }

    override fun getItemCount(): Int {
        return filesList.size
    }

}
