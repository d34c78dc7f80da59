package events

/** The editor's background was removed from the photo. */
class RemoveBackgroundEvent
