package skins

import assetjson.AssetJsonReader
import mobi.cylerix.photoweather.overlays.data.Data

/**
 * The skin catalog: the sets named by overlays/struct.json, in that order. A premium skin is
 * locked while no subscription is active.
 */
class SkinCatalogRepository(val skinSets: BitmapCache, val skins: SkinsRepository, val reader: AssetJsonReader) {
    val data = ArrayList<Data>()

    class SkinItem(val id: String, val group: String, val locked: Boolean)

    class SkinSet(val id: String, val name: String, val skinIds: Array<String>, val skins: List<SkinItem>)

    fun toSkinCatalog(subscriptions: List<String>): Array<SkinSet> = data.mapNotNull { entry ->
        skinSets.getDetails(entry.skinSetId)?.let { set ->
            SkinSet(set.id, set.name, set.skinIds.toTypedArray(), set.skinIds.mapNotNull { id ->
                skins.getSkin(id)?.let { SkinItem(it.id, it.group, it.isPremium && subscriptions.isEmpty()) }
            })
        }
    }.toTypedArray()

    fun getCatalog(subscriptions: List<String>, billingSupported: Boolean) = toSkinCatalog(subscriptions).toList()
}
