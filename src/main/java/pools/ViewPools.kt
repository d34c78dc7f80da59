package pools

import androidx.recyclerview.widget.RecyclerView

/** View pools shared between the overlay pagers; the camera screen empties them when it builds its views. */
object ViewPools {
    @JvmField
    var primaryPool: RecyclerView.RecycledViewPool? = null

    @JvmField
    var secondaryPool: RecyclerView.RecycledViewPool? = null
}
