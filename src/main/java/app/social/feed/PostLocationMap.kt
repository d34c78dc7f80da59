package app.social.feed

import com.google.android.gms.maps.GoogleMap

/** A view that shows a post's place on a map: the map, once ready, is moved to latitude/longitude. */
interface PostLocationMap {
    var map: GoogleMap?
    var latitude: Double
    var longitude: Double
}
