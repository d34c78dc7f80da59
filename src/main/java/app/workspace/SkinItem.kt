/*
 * One skin's catalog entry; seen is excluded from data-class equals, hashCode and copy.
 */
package app.workspace

data class SkinItem(
    val setId: String,
    val id: String,
    val premium: Boolean,
) : CatalogItem() {
    var seen: Boolean = false

    override fun itemId(): String = id

    override fun toString(): String = "Skin(setId=$setId, id=$id, premium=$premium)"
}
