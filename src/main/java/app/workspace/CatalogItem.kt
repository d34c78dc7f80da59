package app.workspace

/**
 * An entry of the skin catalog list: a skin set header or a skin.
 */
sealed class CatalogItem {
    abstract fun itemId(): String
}
