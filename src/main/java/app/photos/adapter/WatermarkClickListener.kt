package app.photos.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import stickers.StickerCatalogFragment

/**
 * One click listener for many views, told apart by [kind]; [owner] and [item] are what that kind's case reads.
 * Kinds 0 (emoji), 1 (thumbnail) and 2 (text): a sticker catalog cell picks the item at its holder's position.
 */
class WatermarkClickListener(private val kind: Int, private val owner: Any?, private val item: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0, 1, 2 -> (owner as StickerCatalogFragment).postItemClickEvent((item as RecyclerView.ViewHolder).bindingAdapterPosition)
        }
    }
}
