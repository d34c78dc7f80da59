package bindings

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView

/** View binding of layout/layout_section_badges.xml, one category of the badges list (BadgesFragment). */
class FragmentBinding(val root: ConstraintLayout, val title: TextView, val grid: RecyclerView)
