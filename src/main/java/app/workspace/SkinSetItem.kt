/*
 * Catalog header entry for a skin set, tied to a tab index.
 */
package app.workspace

data class SkinSetItem(
    val id: String,
    val tabIndex: Int,
) : CatalogItem() {
    override fun itemId(): String = id

    override fun toString(): String = "SkinSet(id=$id, tabIndex=$tabIndex)"
}
