/*
 * Holds one catalog group row inflated from item_main and exposes its title TextView and nested
 * RecyclerView for AdapterA to fill.
 */
package mobi.cylerix.photoweather.fragments.skincatalog.a

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import mobi.cylerix.photoweather.R

/**
 * Inflates with attachToRoot false, since RecyclerView attaches item views itself.
 */
class ViewHolderA(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_main, parent, false)) {

    var textView: TextView = itemView.findViewById(R.id.text_view)
    /**
     * This id is taken from the mobi.cylerix.weathershotapp R class.
     */
    var recyclerView: RecyclerView = itemView.findViewById(mobi.cylerix.weathershotapp.R.id.recycler_view)
}
