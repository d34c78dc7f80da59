package events

/** The settings changed: the home screen redraws its premium button and drops its ads once premium. */
class SettingsChangedEvent
