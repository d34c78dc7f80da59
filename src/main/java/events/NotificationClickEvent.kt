package events

/** A notification tapped while the app is in front: the in-app message it stands for. */
class NotificationClickEvent(val pushInstanceId: String, val announcementId: String)
