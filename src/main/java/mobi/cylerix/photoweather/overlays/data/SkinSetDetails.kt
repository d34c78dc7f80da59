package mobi.cylerix.photoweather.overlays.data

import kotlinx.serialization.Serializable

/** A skin set (catalog) of overlays/skins_sets.json. */
@Serializable
data class SkinSetDetails(val id: String, val name: String, val skinIds: List<String>)
