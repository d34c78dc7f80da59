package mobi.cylerix.photoweather.features.social.model

/** A ws_snapshots document: the categories that the explore screen lists. */
class CategorySnapshot {
    var categories: List<SocialCategory> = emptyList()
}
