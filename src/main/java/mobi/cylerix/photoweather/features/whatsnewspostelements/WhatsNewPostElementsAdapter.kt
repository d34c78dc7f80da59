/*
 * Fills a list of post elements from a Firebase query, each with an optional image, title and
 * message. Each part is shown only when its value is non-blank. RecyclerView reuses holders, so
 * every bind sets visibility both ways to keep state from an earlier element from lingering.
 */
package mobi.cylerix.photoweather.features.whatsnewspostelements

import adapteroptions.AdapterOptions
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.firebase.ui.database.FirebaseRecyclerAdapter
import imaging.CornerRounding
import postelementlist.PostElementViewHolder

class WhatsNewPostElementsAdapter(options: AdapterOptions<PostElement?>?) :
    FirebaseRecyclerAdapter<PostElement, RecyclerView.ViewHolder>(options) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PostElementViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, model: PostElement) {
        // This cast holds because onCreateViewHolder only ever creates a PostElementViewHolder.
        val viewHolder = holder as PostElementViewHolder

        // A non-blank ratio string is applied only when the image's params are ConstraintLayout
        // params. The params are set again so the view lays itself out with the new ratio.
        if (!model.dimensionRatio.isBlank()) {
            val layoutParams: ViewGroup.LayoutParams = viewHolder.imageView.getLayoutParams()
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.dimensionRatio = model.dimensionRatio
                viewHolder.imageView.setLayoutParams(layoutParams)
            }
        }

        // The title and the message are both parsed as HTML and given tappable links.
        viewHolder.titleView.setText(Html.fromHtml(model.title))
        viewHolder.titleView.setMovementMethod(LinkMovementMethod.getInstance())
        viewHolder.messageView.setText(Html.fromHtml(model.message))
        viewHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance())

        // A blank URL skips loading and hides the image. Otherwise Glide loads it with the
        // application context and the view is made visible.
        if (!model.imageUrl.isBlank()) {
            val requestBuilder = Glide.with(
                viewHolder.imageView.context.applicationContext)
                .load(model.imageUrl)
                .F(CornerRounding(40)) as RequestBuilder<*>
            requestBuilder.into(viewHolder.imageView)
            viewHolder.imageView.setVisibility(View.VISIBLE)
        } else {
            viewHolder.imageView.setVisibility(View.GONE)
        }

        if (model.title.isBlank()) {
            viewHolder.titleView.setVisibility(View.GONE)
        } else {
            viewHolder.titleView.setVisibility(View.VISIBLE)
        }

        if (model.message.isBlank()) {
            viewHolder.messageView.setVisibility(View.GONE)
        } else {
            viewHolder.messageView.setVisibility(View.VISIBLE)
        }
    }
}
