package events

import java.util.Date

/** A day of the journal without a photo was tapped (DispatchingLambda 12). */
class DateSelectedEvent(@JvmField val date: Date)
