package events

/** Asks the main screen to show a screen. */
class NavigationEvent(val screen: Screen, val animate: Boolean)

enum class Screen { CAMERA, FEED, EDITOR }
