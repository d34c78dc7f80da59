package presenters

import android.view.View

/** Fills a catalog cell's view from a sticker's attributes (StickerAdapter looks one up by view type). */
interface ViewPresenter {
    fun present(view: View, attributes: List<Pair<String, Any?>>)
}
