package feed

import androidx.recyclerview.widget.s0_2
import app.network.a_2
import z2.L0_2

abstract class BaseListAdapter(modelClass : Class<*>) : L0_2() {

    val modelHelper = a_2(0, modelClass)

    final override fun onBindViewHolder(holder: s0_2, position: Int) {
        val item= getItem(position) as FeedItem?
        if(item?.document!=null) {
            // The document is converted with modelHelper.b_3 before binding.
            val modelItem = item.document.g(modelHelper.b_3)
            bindItem(holder, position, modelItem)
        } else {
            bindEmptyItem(holder)
        }
    }

    abstract fun bindItem(holder: s0_2, position: Int, model: Any?)
    abstract fun bindEmptyItem(holder: s0_2)

}
