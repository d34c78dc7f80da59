package skins

import mobi.cylerix.photoweather.overlays.data.SkinDetails

/** The skins of overlays/skins.json by id. */
class SkinsRepository {
    val skins = HashMap<String, SkinDetails>()

    fun getSkin(id: String?) = skins[id]

    fun getSkinDetails(id: String?) = skins[id]
}
