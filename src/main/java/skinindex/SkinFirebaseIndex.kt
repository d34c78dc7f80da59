package skinindex

import mobi.cylerix.photoweather.overlays.data.SkinFirebaseData

/** The Firebase ids of the overlays (assets overlays/firebase_ids.json), by id and by name. */
class SkinFirebaseIndex {
    @JvmField val byId: MutableMap<String, SkinFirebaseData> = HashMap()
    @JvmField val byName: MutableMap<String, SkinFirebaseData> = HashMap()
}
