package skins

import mobi.cylerix.photoweather.overlays.data.SkinSetDetails

/** The skin sets of overlays/skins_sets.json by id. */
class BitmapCache {
    val skinSets = HashMap<String, SkinSetDetails>()

    fun getDetails(id: String?) = skinSets[id]
}
