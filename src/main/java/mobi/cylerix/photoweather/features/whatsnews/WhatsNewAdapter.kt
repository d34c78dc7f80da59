/*
 * Binds posts from a Firebase database query into a list, filling each PostViewHolder with a
 * formatted date, a title, an HTML message with tappable links and an image loaded through Glide.
 * Both view types produce the same PostViewHolder, so the value returned by getItemViewType does
 * not change the layout.
 */
package mobi.cylerix.photoweather.features.whatsnews

import adapteroptions.AdapterOptions
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.firebase.ui.database.FirebaseRecyclerAdapter
import imaging.CornerRounding
import java.text.SimpleDateFormat
import java.util.Locale
import postlist.PostHolderCallbacks
import postlist.PostViewHolder

class WhatsNewAdapter(options: AdapterOptions<Post?>, private val holderCallbacks: PostHolderCallbacks) :
    FirebaseRecyclerAdapter<Post, RecyclerView.ViewHolder>(options) {
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, model: Post) {
        if (debugLogging) System.out.println("WhatsNewAdapter.onBindViewHolder")
        if (holder is PostViewHolder) {
            // The pattern gives the day without a leading zero, a two-digit month and a four-digit
            // year. A new formatter is built on every bind.
            val sdf = SimpleDateFormat("d.MM.yyyy", Locale.getDefault())
            holder.dateView.setText(sdf.format(model.timestamp))
            holder.titleView.text = model.title
            // The message is parsed as HTML, and LinkMovementMethod on the next line makes its
            // links respond to taps.
            holder.messageView.text = Html.fromHtml(model.message)
            holder.messageView.movementMethod = LinkMovementMethod.getInstance()

            // Glide gets the application context, so the request follows the application's
            // lifecycle rather than the screen's. The builder carrying CornerRounding(40) is cast
            // back to RequestBuilder before it loads into the image view.
            val requestBuilder = Glide.with(
                holder.imageView.context.applicationContext)
                .load(model.imageUrl)
                .F(CornerRounding(40)) as RequestBuilder<*>
            requestBuilder.into(holder.imageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (debugLogging) System.out.println("WhatsNewAdapter.onCreateViewHolder")
        return if (viewType == 0) {
            PostViewHolder(parent, holderCallbacks)
        } else {
            PostViewHolder(parent, holderCallbacks)
        }
    }

    companion object {
        // Prints the adapter callbacks to standard output when enabled.
        @JvmField
        var debugLogging = false
    }
}
