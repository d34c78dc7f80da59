package mobi.cylerix.photoweather.features.social.model

/** A ws_snapshots document: the categories that the explore screen lists, and each one's post previews by category id. */
class CategorySnapshot {
    var categories: List<SocialCategory> = emptyList()
    var posts: Map<String, List<CategoryPost>> = emptyMap()
}
