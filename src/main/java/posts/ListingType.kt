package posts

/** What a posts list shows: the feed, one user's posts, a category or a place. */
enum class ListingType { FEED, POSTS, CATEGORY, PLACE }
