package app.photos.adapter

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.workspace.SkinItem
import app.workspace.SkinsAdapter
import events.OverlaySelectedEvent
import org.greenrobot.eventbus.EventBus
import mobi.cylerix.photoweather.presentation.ui.controller.WeatherWarsWatermark
import stickers.StickerCatalogFragment

/**
 * One click listener for many views, told apart by [kind]; [owner] and [item] are what that kind's case reads.
 * Kinds 0 (emoji), 1 (thumbnail) and 2 (text): a sticker catalog cell picks the item at its holder's position.
 * Kinds 3-10: a weather-wars skin's second place ([owner] its view, [item] its controller) opens the place picker.
 * Kind 12: a skin of the skin catalog is picked; the editor (or camera) takes it through its sticky
 * OverlaySelectedEvent handler, and the catalog closes.
 */
class WatermarkClickListener(private val kind: Int, private val owner: Any?, private val item: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0, 1, 2 -> (owner as StickerCatalogFragment).postItemClickEvent((item as RecyclerView.ViewHolder).bindingAdapterPosition)
            in 3..10 -> (item as WeatherWarsWatermark).showPlacePicker((owner as View).context as FragmentActivity)
            12 -> {
                val skin = item as SkinItem
                EventBus.getDefault().postSticky(OverlaySelectedEvent(skin.setId, skin.id))
                (owner as SkinsAdapter).fragment.parentFragmentManager.popBackStack()
            }
        }
    }
}
