package events

/** The explore content was seen: the home screen drops its notifications badge. */
class ExploreBadgeEvent
