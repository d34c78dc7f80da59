package cache

import androidx.recyclerview.widget.RecyclerView

/** The cell views that the sticker catalog's pages share (StickerCatalogFragment makes and clears the pool). */
object Analytics {
    @JvmStatic
    var recycledViewPool: RecyclerView.RecycledViewPool? = null
}
