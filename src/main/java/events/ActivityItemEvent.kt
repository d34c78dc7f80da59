package events

import mobi.cylerix.photoweather.features.social.model.SocialActivityItem

/** A row of the activity list was tapped: its avatar (profileClick) or the rest of it. */
class ActivityItemEvent(val activityItem: SocialActivityItem, val adapterPosition: Int, val profileClick: Boolean)
