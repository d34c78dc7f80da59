package events

/** Asks the activity to clear Glide's caches. */
class ClearCacheEvent
