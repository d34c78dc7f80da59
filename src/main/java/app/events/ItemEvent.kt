package app.events

import app.saved.SavedItem

/** A pending purchase (posted sticky). */
class ItemEvent(@JvmField val item: SavedItem)
