/*
 * Declares an ordered string collection with lookup, positional insert, removal, clearing and a
 * separate apply step.
 */
package mobi.cylerix.photoweather.fragments.skincatalog.data

interface FavoritesRepository {

    fun queryAll(): List<String>

    fun count(): Int

    fun contains(value: String): Boolean

    fun insert(value: String)

    fun insertAt(index: Int, value: String)

    fun remove(value: String)

    fun removeAll()

    fun apply()
}
