/*
 * Feeds Firebase query results into the list, binding each WhatsNewItem into a PostViewHolder: a
 * formatted date, the title, the message rendered from HTML with clickable links, and an image
 * loaded by Glide.
 */
package whatsnew.ui

import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions

import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import java.text.SimpleDateFormat
import java.util.Locale

import mobi.cylerix.photoweather.model.WhatsNewItem

class WhatsNewAdapter(options: FirebaseRecyclerOptions<WhatsNewItem>, private val listener: WhatsNewDialogFragment):
    FirebaseRecyclerAdapter<WhatsNewItem, RecyclerView.ViewHolder>(options) {
    override fun getItemViewType(adapterPosition: Int): Int {
        return if (adapterPosition == itemCount) 0 else 1
    }

    /**
     * Both branches build the same PostViewHolder, so the view type does not change how a row
     * looks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when {
        viewType == 0 -> PostViewHolder(parent, listener)
        else -> PostViewHolder(parent, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, model: WhatsNewItem) {
        if (holder is PostViewHolder) {
            // A new formatter is built on each bind; the pattern gives an unpadded day, a
            // two-digit month and a four-digit year in the device locale.
            SimpleDateFormat("d.MM.yyyy", Locale.getDefault())
                .format(model.timestamp)
                .also { format -> holder.dateView.text = format }

            val title = model.title
            holder.titleView.text = title

            Html
                .fromHtml(model.message)
                .also {
                    holder.messageView.text = it
                    holder.messageView.movementMethod = LinkMovementMethod.getInstance()
                }

            holder.imageView.also {
                // Loading through the application context ties the request to the application's
                // lifecycle, not an activity's; RoundedCorners(40) rounds by 40 pixels.
                Glide.with(it.context.applicationContext)
                        .load(model.imageURL)
                        .transform(RoundedCorners(40))
                        .into(it)
            }
        }
    }

    companion object
}
