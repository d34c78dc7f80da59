package app.explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.DocumentSnapshot
import events.CategoryClickEvent
import mobi.cylerix.photoweather.features.social.model.CategorySnapshot
import org.greenrobot.eventbus.EventBus

/** The categories of an explore snapshot (a ws_snapshots document); a tap posts CategoryClickEvent. */
class ExploreCategoryAdapter(snapshot: DocumentSnapshot) : RecyclerView.Adapter<ExploreCategoryAdapter.CategoryViewHolder>() {
    private val categories = snapshot.toObject(CategorySnapshot::class.java)?.categories.orEmpty()

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.title.text = category.type
        holder.subtitle.text = category.name
        holder.itemView.setOnClickListener { EventBus.getDefault().post(CategoryClickEvent(category)) }
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val subtitle: TextView = view.findViewById(android.R.id.text2)
    }
}
