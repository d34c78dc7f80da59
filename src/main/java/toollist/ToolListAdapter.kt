package toollist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus
import tools.ToolItem
import tools.ToolSelectedEvent

/** The tool list's grid: a labelled cell per tool; a tap posts ToolSelectedEvent (the editor opens the tool, DONE closes the list). */
class ToolListAdapter(private val items: List<ToolItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tool, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val label = holder.itemView as TextView
        label.text = item.editingTool?.name?.replace('_', ' ')?.lowercase()?.replaceFirstChar { it.uppercase() }
        label.setOnClickListener { EventBus.getDefault().post(ToolSelectedEvent(item)) }
    }
}
