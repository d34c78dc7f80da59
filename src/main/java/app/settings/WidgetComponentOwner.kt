package app.settings

/** Declares no methods. The widget settings screen casts its component to this type before injection. */
interface WidgetComponentOwner
