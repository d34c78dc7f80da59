package events

/** A social-network action to log under a category, an action and a label. */
class SocialAnalyticsEvent(@JvmField val category: String, @JvmField val action: String, @JvmField val label: String?)
