package app.premium

/**
 * Posted when badges change; badgeId names the badge a push reported, if any.
 */
class BadgesUpdatedEvent {
    var badgeId: String? = null
}
