package mobi.cylerix.photoweather.overlays.data

import kotlinx.serialization.Serializable

/** An entry of overlays/struct.json: the skin sets of the catalog, in their order. */
@Serializable
data class Data(val skinSetId: String)
