package app.ui

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import mobi.cylerix.photoweather.features.social.model.SocialCategory

/** The social feed's categories (Firestore "ws_categories" of the "social" app), by id. */
class CategoryLoader(val context: Context) {
    @JvmField val categories: MutableMap<String, SocialCategory> = LinkedHashMap()

    /** Reads the categories again; a forced load reads the server rather than the cache. */
    fun loadCategories(force: Boolean) {
        FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).collection("ws_categories")
            .get(if (force) Source.SERVER else Source.DEFAULT)
            .addOnSuccessListener { result ->
                // Cleared first so categories missing from this result disappear
                categories.clear()
                for (document in result.documents) {
                    val category = document.toObject(SocialCategory::class.java) ?: continue
                    categories[category.id] = category
                }
            }
    }

    fun refresh(force: Boolean) = loadCategories(force)
}
