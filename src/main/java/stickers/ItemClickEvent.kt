/*
 * Event that carries a clicked sticker item's attributes to EventBus subscribers.
 */
package stickers

data class ItemClickEvent(val attributes: Map<String, Any?>) {
    override fun toString(): String {
        return "OnItemClickEvent(name=${""}, attributes=$attributes)"
    }
}
