/*
 * Inflates explore and resolves its seven views up front, each behind !!. A layout missing any of
 * these ids fails with NullPointerException as soon as the binding is made.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import mobi.cylerix.photoweather.R

/** View binding of layout/explore.xml: the search bar with its tabs, the result list and the signed-out prompt. */
class ExploreBinding private constructor(val root: View) {
    val inputLayout: TextInputLayout = root.findViewById(R.id.inputLayout)!!
    /**
     * An AutoCompleteTextView draws its suggestions from whatever adapter is set on it; the
     * binding sets none.
     */
    val searchInput: AutoCompleteTextView = root.findViewById(R.id.searchInput)!!
    val tabs: TabLayout = root.findViewById(R.id.tabs)!!
    val resultList: RecyclerView = root.findViewById(R.id.resultList)!!
    val emptyText: TextView = root.findViewById(R.id.emptyText)!!
    val button: Button = root.findViewById(R.id.button)!!
    val progress: ProgressBar = root.findViewById(R.id.progress)!!

    companion object {
        /**
         * attachToParent decides whether the layout is added to parent now or left for the caller
         * to add.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ExploreBinding(inflater.inflate(R.layout.explore, parent, attachToParent))
    }
}
