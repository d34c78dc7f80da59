/*
 * Holds one skin thumbnail and its favorite toggle, and turns taps into listener calls. A tap on
 * the item reports the outer position from the getter with this holder's adapter position, then
 * the skin's indices and purchased flag. dataB is lateinit and set by the adapter on bind, so a
 * click before binding would throw.
 */
package mobi.cylerix.photoweather.fragments.skincatalog.b

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import mobi.cylerix.commonjava.base.Getter
import mobi.cylerix.weathershotapp.R

class ViewHolderB(
        view: View,
        adapterPositionA: Getter<Int>,
        itemClickListener: ItemClickListenerB) : RecyclerView.ViewHolder(view) {
    var imageView: ImageView = itemView.findViewById(R.id.image_view)
    lateinit var dataB: DataB
    val favoriteCheckBox: ImageView = itemView.findViewById(mobi.cylerix.photoweather.R.id.favorite_check_box)

    init {
        itemView.setOnClickListener {
            // The outer position is read through the getter at click time, not when the holder was
            // created.
            itemClickListener.onItemClickAtPositions(adapterPositionA.get(), adapterPosition)
            itemClickListener.onItemClick(dataB.skinSetIndex, dataB.skinIndex, dataB.purchased)
        }
        favoriteCheckBox.setOnClickListener {
            // The new state is applied to the view before the listener sees it, so the icon flips
            // even if the listener ignores the change.
            val flag = !favoriteCheckBox.isSelected
            favoriteCheckBox.isSelected = flag
            itemClickListener.onItemCheckedChanged(dataB.skinSetIndex, dataB.skinIndex, dataB.purchased, flag)
        }
    }
}
