package mobi.cylerix.photoweather.features.social.model

/** The preview of a post inside an explore category: what a category list shows before the post is opened. */
class CategoryPost {
    var id: String = ""
    var categoryId: String = ""
    var userId: String = ""
    var imageUrl: String = ""
    var imageDimensionRatio: String? = null
    var displayTemperature: Int? = null
    var engCountry: String? = null
    var engLocality: String? = null
    var timestamp: Long = 0L
}
