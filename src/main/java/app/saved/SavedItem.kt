package app.saved

/** A purchase that the store has not completed yet. */
class SavedItem
