package app.settings

/** The context-available hooks of the activity bases are MenuActionListener under their kinds. */
typealias ContextAvailableListener = MenuActionListener

typealias ContextAvailableHandler = MenuActionListener
