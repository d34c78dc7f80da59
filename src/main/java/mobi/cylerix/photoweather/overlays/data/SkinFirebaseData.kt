package mobi.cylerix.photoweather.overlays.data

import kotlinx.serialization.Serializable

/** An entry of overlays/firebase_ids.json: a skin's id in posts, its name and its skin set ([content]). */
@Serializable
data class SkinFirebaseData(val id: String, val name: String, val content: String)
