package mobi.cylerix.photoweather.features.social.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A post document of the social network ("posts/{id}"): the photo, who posted it, where and in which weather,
 * likes (user id -> true) and the comment count. uri and mimeType describe the local file while it is posted.
 */
class SocialPost(
    var id: String = "",
    var userId: String = "",
    var userName: String? = null,
    var userPhotoUrl: String? = null,
    var isPremium: Boolean = false,
    var premiumExpirationTimestamp: Long = 0,
    var timestamp: Long = 0,
    var imageUrl: String? = null,
    var videoUrl: String? = null,
    var imageDimensionRatio: String? = null,
    var description: String? = null,
    var tags: MutableList<String>? = null,
    var likes: MutableMap<String, Boolean> = HashMap(),
    var commentsCount: Long = 0,
    var followersIds: MutableList<String> = ArrayList(),
    var featured: Boolean = false,
    var areaCodeSmall: String? = null,
    var isoCountryCode: String? = null,
    var engCountry: String? = null,
    var engLocality: String? = null,
    var placeName: String? = null,
    var region: String? = null,
    var city: String? = null,
    var country: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var weather: HashMap<String, Long>? = null,
    var temperature: Int? = null,
    var displayTemperature: Int? = null,
    var isNight: Boolean = false,
    var weatherIcon: weathericons.WeatherIconType? = null,
    var overlayId: String? = null,
    var skin: String? = null,
    var `private`: Boolean = false,
    /** When the post stops being hidden from others; 0: hidden for good, negative: not hidden. */
    var shadowUntil: Long = -1,
    var sourceApp: String? = null,
    var sharedPostId: String? = null,
    var sharedUserId: String? = null,
    var sharedUserName: String? = null,
    var sharedUserPhotoUrl: String? = null,
    var sharedIsPremium: Boolean = false,
    var sharedTimestamp: Long = 0,
    var sharedDescription: String? = null,
    var imageInternalId: String? = null,
    var deleteKey: String? = null,
    var location: String? = null,
    var categories: MutableMap<String, MutableList<String>> = HashMap(),
    var flags: MutableList<String>? = null,
    var mimeType: String? = null,
    var areaCodeLarge: String? = null,
) : Parcelable {
    @Transient
    var uri: Uri = Uri.EMPTY

    @Transient
    var localImagePath: String? = null

    fun isVideo() = !videoUrl.isNullOrBlank() || mimeType?.startsWith("video/") == true

    /** Hands on the post a shared post points at (read from "posts"), or this post when it is no share. */
    fun fetchSourcePostIfPresent(callback: (SocialPost) -> Unit) {
        val sourceId = sharedPostId
        if (sourceId.isNullOrBlank()) return callback(this)
        app.data.Analytics.posts().document(sourceId).get().addOnSuccessListener { snapshot ->
            snapshot.toObject(SocialPost::class.java)?.let(callback)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SocialPost> {
            override fun createFromParcel(source: Parcel) = Gson().fromJson(source.readString(), SocialPost::class.java)
            override fun newArray(size: Int) = arrayOfNulls<SocialPost>(size)
        }
    }
}
