/*
 * Binds each PostElement from the snapshot-backed adapter into a PostViewHolder row. A row has an
 * optional image with its own aspect ratio, plus HTML title and message text with tappable links.
 * Blank parts are hidden, so a row can show any mix of image, title and message.
 */
package app.whatsnew

import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.retrofit.SnapshotRecyclerAdapter
import com.bumptech.glide.Glide
import imaging.RoundedCornersTransformation
import mobi.cylerix.photoweather.features.whatsnewspostelements.PostElement
import ui.RotationPickerBinding

class PostAdapter(options: RotationPickerBinding) : SnapshotRecyclerAdapter(options) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PostViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, model: Any) {
        val replacementHolder = holder as PostViewHolder
        val element = model as PostElement

        // The ratio is applied only when one is given and the image sits in a ConstraintLayout.
        // Reassigning layoutParams makes the view re-measure with the new ratio.
        if (!element.dimensionRatio.isBlank()) {
            val layoutParams = replacementHolder.image.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.dimensionRatio = element.dimensionRatio
                replacementHolder.image.layoutParams = layoutParams
            }
        }

        replacementHolder.title.text = Html.fromHtml(element.title)
        // LinkMovementMethod makes links in the HTML markup respond to taps.
        replacementHolder.title.movementMethod = LinkMovementMethod.getInstance()

        replacementHolder.message.text = Html.fromHtml(element.message)
        replacementHolder.message.movementMethod = LinkMovementMethod.getInstance()

        if (!element.imageUrl.isBlank()) {
            // Loading with the application context ties the request to the app rather than to the
            // hosting screen.
            Glide.with(replacementHolder.image.context.applicationContext)
                .load(element.imageUrl)
                .transform(RoundedCornersTransformation(40))
                .into(replacementHolder.image)
            replacementHolder.image.visibility = View.VISIBLE
        } else {
            replacementHolder.image.visibility = View.GONE
        }

        // Both states are set explicitly because RecyclerView reuses holders. Otherwise a row
        // hidden for an earlier blank post would stay hidden.
        if (element.title.isBlank()) {
            replacementHolder.title.visibility = View.GONE
        } else {
            replacementHolder.title.visibility = View.VISIBLE
        }

        if (element.message.isBlank()) {
            replacementHolder.message.visibility = View.GONE
        } else {
            replacementHolder.message.visibility = View.VISIBLE
        }
    }
}
