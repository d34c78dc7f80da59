package app.binding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import mobi.cylerix.photoweather.R

/** The views of the skin catalog screen (fragment_skin_catalog, its view binding): toolbar, set tabs and the skin grid. */
class CallbackRegistry(val root: View, val toolbar: Toolbar, val tabLayout: TabLayout, val recyclerView: RecyclerView) {
    companion object {
        fun inflate(inflater: LayoutInflater): CallbackRegistry {
            val view = inflater.inflate(R.layout.fragment_skin_catalog, null, false)
            return CallbackRegistry(view, view.findViewById(R.id.toolbar), view.findViewById(R.id.tab_layout), view.findViewById(R.id.recycler_view))
        }
    }
}
