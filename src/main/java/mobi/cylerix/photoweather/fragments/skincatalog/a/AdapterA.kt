/*
 * Binds catalog groups to rows, each with a capitalized title, a tinted check icon when the group
 * is unlocked, and a horizontal nested list of the group's skins. Each bind builds a fresh
 * AdapterB over the group's DataB list. It subscribes that adapter to the list's change events, so
 * insertions, removals and changes reach the nested view. Skin clicks go to itemClickListenerB
 * through AdapterB, together with a getter for the outer row's position.
 */
package mobi.cylerix.photoweather.fragments.skincatalog.a

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.TypedValue
import android.view.ViewGroup

import mobi.cylerix.commonandroid.widget.MarginItemDecoration
import mobi.cylerix.commonjava.base.Getter
import mobi.cylerix.commonjava.collect.ObservableList
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.fragments.skincatalog.b.AdapterB
import mobi.cylerix.photoweather.fragments.skincatalog.b.DataB
import mobi.cylerix.photoweather.fragments.skincatalog.b.ItemClickListenerB

import org.apache.commons.lang3.text.WordUtils

class AdapterA constructor(private val context: Context, private val elementData: ObservableList<DataA>, private val itemClickListenerB: ItemClickListenerB) : RecyclerView.Adapter<ViewHolderA>() {

    override fun getItemCount(): Int {
        return elementData.size
    }

    override fun onBindViewHolder(holder: ViewHolderA, position: Int) {

        val dataA = elementData.get(position)
        val elementDataB = dataA.elementDataB

        // Holders are recycled, so the else branch must clear an icon left over from a previously
        // bound unlocked group.
        if (dataA.purchased) {
            val icon = ContextCompat.getDrawable(context, R.drawable.ic_check_circle_black_24dp)
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // 24dp in pixels, e.g. 48px at density 2.0.
            icon?.setBounds(0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics).toInt())
            icon?.let { DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.premium_btn_color_b)) }
            holder.textView.setCompoundDrawables(icon, null, null, null)
        } else {
            holder.textView.setCompoundDrawables(null, null, null, null)
        }

        // WordUtils.capitalize uppercases the first letter of each whitespace-separated word, e.g.
        // "winter skins" becomes "Winter Skins".
        holder.textView.text = WordUtils.capitalize(dataA.title)

        holder.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.recyclerView.setHasFixedSize(true)
        // Added only when none exists, because decorations stay on a recycled RecyclerView and
        // each rebind would otherwise stack another margin.
        if (holder.recyclerView.itemDecorationCount == 0) holder.recyclerView.addItemDecoration(MarginItemDecoration(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics).toInt()))
        holder.recyclerView.isNestedScrollingEnabled = false

        // The getter reads holder.adapterPosition at call time instead of capturing position now,
        // so it reflects the row's current position after moves or removals.
        val adapterB = AdapterB(context, elementData[position].elementDataB, object : Getter<Int> {
            override fun get(): Int {
                return holder.adapterPosition
            }
        }, itemClickListenerB)
        holder.recyclerView.adapter = adapterB

        val observer = object : ObservableList.Observer<ObservableList<DataB>> {
            override fun onItemRangeRemoved(sender: ObservableList<DataB>, positionStart: Int, itemCount: Int) {
                adapterB.notifyItemRangeRemoved(positionStart, itemCount)
            }

            override fun onItemRangeInserted(sender: ObservableList<DataB>, positionStart: Int, itemCount: Int) {
                adapterB.notifyItemRangeInserted(positionStart, itemCount)
            }

            override fun onItemRangeChanged(sender: ObservableList<DataB>, positionStart: Int, itemCount: Int) {
                adapterB.notifyItemRangeChanged(positionStart, itemCount)
            }
        }

        // Clearing first leaves the newest AdapterB as the only observer of this list; any other
        // observer registered on it is dropped as well.
        elementDataB.removeAllObservers()
        elementDataB.addObserver(observer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderA {
        return ViewHolderA(parent)
    }
}
