/*
 * Shows geocoder addresses in rows built from Android's two-line list layout. setResult replaces
 * the whole list and redraws every row, and a tap passes that row's Address to itemCallback, read
 * at tap time, so it may be set or changed after binding.
 */
package app.explore

import android.location.Address
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The places that the geocoder found for the explore search; a tap hands the address to [itemCallback]. */
class AddressSearchAdapter : RecyclerView.Adapter<AddressSearchAdapter.AddressViewHolder>() {
    private val addresses = ArrayList<Address>()
    var itemCallback: ((Address) -> Unit)? = null

    fun setResult(result: List<Address>) {
        // Clearing before adding means each call replaces, never appends; an empty result leaves
        // no rows.
        addresses.clear()
        addresses.addAll(result)
        notifyDataSetChanged()
    }

    override fun getItemCount() = addresses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AddressViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val address = addresses[position]
        // Falls back from locality to featureName to countryName.
        holder.title.text = address.locality ?: address.featureName ?: address.countryName
        // Without a first address line, joins only the non-null parts, so a lone country name
        // shows alone and two nulls give an empty line.
        holder.subtitle.text = address.getAddressLine(0) ?: listOfNotNull(address.adminArea, address.countryName).joinToString(", ")
        // Rebinding a recycled row replaces its listener, so the tap reports that row's current
        // address.
        holder.itemView.setOnClickListener { itemCallback?.invoke(address) }
    }

    class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val subtitle: TextView = view.findViewById(android.R.id.text2)
    }
}
