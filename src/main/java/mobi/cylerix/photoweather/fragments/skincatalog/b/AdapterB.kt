/*
 * Shows skin thumbnails in a RecyclerView, one row for each DataB entry in an observable list.
 * Each bind loads the cover from app assets with Glide and greys it out unless the skin is
 * purchased. It then looks up the skin by set and skin index to mark it as a favorite, and shows
 * the favorite toggle only for purchased skins. Holders get the group-position getter and the
 * click listener, so their taps can report both levels.
 */
package mobi.cylerix.photoweather.fragments.skincatalog.b

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide

import mobi.cylerix.commonjava.base.Getter
import mobi.cylerix.commonjava.collect.ObservableList
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.application.WeatherShotApplication
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepository
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepositoryProvider
import mobi.cylerix.photoweather.fragments.skincatalog.data.FavoritesRepository

class AdapterB(
        context: Context,
        private val elementData: ObservableList<DataB>,
        private val groupPosition: Getter<Int>,
        private val itemClickListenerB: ItemClickListenerB
) : RecyclerView.Adapter<ViewHolderB>() {

    private var skinSetsRepository: SkinSetsRepository
    private var favoritesRepository: FavoritesRepository

    init {
        // Both casts throw ClassCastException unless the application object implements
        // SkinSetsRepositoryProvider and is a WeatherShotApplication.
        skinSetsRepository = (context.applicationContext as SkinSetsRepositoryProvider).skinSetsRepository
        favoritesRepository = (context.applicationContext as WeatherShotApplication).favoritesRepository
    }

    override fun getItemCount() = elementData.size

    override fun onBindViewHolder(holder: ViewHolderB, position: Int) {
        val dataB = elementData[position]
        holder.dataB = dataB

        Glide.with(holder.itemView)
                .load(Uri.parse("file:///android_asset/" + dataB.coverPath))
                .thumbnail(0.1f)
                .into(holder.imageView)

        // Not purchased skins are shown in grayscale
        if (!dataB.purchased) {
            val matrix = ColorMatrix()
            // A saturation of 0 removes all colour, so the image renders in grayscale.
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            holder.imageView.colorFilter = filter
        } else {
            // Holders are reused, so a purchased item must clear any grey filter left from an
            // earlier unpurchased binding.
            holder.imageView.clearColorFilter()
        }

        // Both indices must be in range for the repository's sets and skin arrays.
        val skin = skinSetsRepository.skinSets[dataB.skinSetIndex].skinArray[dataB.skinIndex]

        // The selected state doubles as the favorite mark and is reset on every bind because views
        // are recycled.
        holder.favoriteCheckBox.isSelected = favoritesRepository.contains(skin.id)

        if (!dataB.purchased)
            holder.favoriteCheckBox.visibility = View.GONE
        else
            holder.favoriteCheckBox.visibility = View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderB {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sub, parent, false)

        return ViewHolderB(view, groupPosition, itemClickListenerB)
    }
}
